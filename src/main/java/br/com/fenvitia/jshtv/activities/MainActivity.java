package br.com.fenvitia.jshtv.activities;

/**
 * The home screen the splash opens.
 */
public class MainActivity extends BaseActivity {
}
