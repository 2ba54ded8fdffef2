/*
 * Maps each terminal key to the Android key code it arrives as, so input handlers match a
 * KeyEvent's code against getKeyCode(); there is no lookup from code to key, so finding the key
 * for a code means scanning values().
 */
package br.com.alvonia.libdal.enums;

import android.view.KeyEvent;

/**
 * The terminal's physical keys, each with the Android key code that the device reports for it.
 */
public enum PhysicalKey {
    NONE(KeyEvent.KEYCODE_UNKNOWN),
    KEY_0(KeyEvent.KEYCODE_0),
    KEY_1(KeyEvent.KEYCODE_1),
    KEY_2(KeyEvent.KEYCODE_2),
    KEY_3(KeyEvent.KEYCODE_3),
    KEY_4(KeyEvent.KEYCODE_4),
    KEY_5(KeyEvent.KEYCODE_5),
    KEY_6(KeyEvent.KEYCODE_6),
    KEY_7(KeyEvent.KEYCODE_7),
    KEY_8(KeyEvent.KEYCODE_8),
    KEY_9(KeyEvent.KEYCODE_9),
    KEY_UP(KeyEvent.KEYCODE_DPAD_UP),
    KEY_DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
    KEY_ENTER(KeyEvent.KEYCODE_ENTER),
    /**
     * Clear arrives as the delete key and Cancel as back, so those Android codes are read as these
     * keys.
     */
    KEY_CLEAR(KeyEvent.KEYCODE_DEL),
    KEY_CANCEL(KeyEvent.KEYCODE_BACK),
    KEY_HOME(KeyEvent.KEYCODE_HOME);

    private int mKeyCode;

    PhysicalKey(int keyCode) {
        this.mKeyCode = keyCode;
    }

    public int getKeyCode() {
        return mKeyCode;
    }
}
