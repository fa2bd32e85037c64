package br.com.fenvitia.jshtv;

/**
 * Written by hand in place of the data-binding compiler's output. The ids are the numbers the
 * models and binding classes use; the compiler numbers the bindable properties alphabetically.
 */
public class BR {
  public static final int _all = 0;

  public static final int buffering = 7;

  public static final int model = 41;

  public static final int status = 55;
}
