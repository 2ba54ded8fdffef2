/*
 * Numbers five screen lock types from NONE at 0 to PASSWORD at 4.
 */
package br.com.alvonia.libdal.enums;

public enum SCREEN_LOCK_TYPE {
    NONE(0),
    SWIPE(1),
    PATTERN(2),
    PIN(3),
    PASSWORD(4);

    private int value;

    SCREEN_LOCK_TYPE(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
