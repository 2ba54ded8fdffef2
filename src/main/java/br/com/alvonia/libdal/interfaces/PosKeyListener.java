/*
 * Callback type taken by ISystemManager.getPosKeyEvent; each call receives one KeyEvent.
 */
package br.com.alvonia.libdal.interfaces;

import android.view.KeyEvent;

public interface PosKeyListener {
    void dispatchKeyEvent(KeyEvent event);
}
