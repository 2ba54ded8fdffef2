/*
 * Holds one scheduled reboot option, TIME, whose getValue code is 0.
 */
package br.com.alvonia.libdal.enums;

public enum SCHEDULED_REBOOT_OPTION {
    TIME(0);

    private int value;

    SCHEDULED_REBOOT_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
