package br.com.fenvitia.jshtv.interfaces;

import android.view.KeyEvent;

/** Receives key events forwarded by the home activity to its current fragment. */
public interface KeyPressedListener {
    boolean keyPressed(KeyEvent keyEvent);
}
