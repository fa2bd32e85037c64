package br.com.fenvitia.jshtv.interfaces;

/** Notified by the main screen model when the selected home menu entry changes. */
public interface MainActivityModelListener {
    void menuChanged(int actualFragment);
}
