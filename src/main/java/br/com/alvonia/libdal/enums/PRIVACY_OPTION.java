/*
 * Maps the two privacy entries to codes 0 and 1, returned by getValue.
 */
package br.com.alvonia.libdal.enums;

public enum PRIVACY_OPTION {
    PERMISSION_MANAGER(0),
    NOTIFICATION_LOCK_SCREEN(1);

    private int value;

    PRIVACY_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
