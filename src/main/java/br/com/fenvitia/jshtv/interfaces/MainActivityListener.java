package br.com.fenvitia.jshtv.interfaces;

/** Lets the home fragments hand focus back to the main activity's menu. */
public interface MainActivityListener {
    void focusBackToMenu();
}
