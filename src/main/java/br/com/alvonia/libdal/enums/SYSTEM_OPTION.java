/*
 * Maps three system settings entries to the codes 0 to 2 through getValue.
 */
package br.com.alvonia.libdal.enums;

public enum SYSTEM_OPTION {
    LANGUAGES_INPUT(0),
    DATE_TIME(1),
    RESET_OPTIONS(2);

    private int value;

    SYSTEM_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
