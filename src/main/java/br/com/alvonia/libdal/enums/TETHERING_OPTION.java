/*
 * Numbers five tethering entries from 1 to 5, one above each ordinal.
 */
package br.com.alvonia.libdal.enums;

public enum TETHERING_OPTION {
    TETHER(1),
    USB(2),
    WIFI(3),
    SETWIFI(4),
    BLUETOOTH(5);
    private int value;

    TETHERING_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
