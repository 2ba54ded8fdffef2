/*
 * Maps three security entries to the codes 0, 1 and 2 through getValue.
 */
package br.com.alvonia.libdal.enums;

public enum SECURITY_OPTION {
    SCREEN_LOCK(0),
    ENCRYPTION_CREDENTIALS(1),
    SENSITIVE(2);

    private int value;

    SECURITY_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
