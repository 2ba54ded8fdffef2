/*
 * Maps six network and internet settings entries to the int codes 0 to 5, which getValue returns.
 */
package br.com.alvonia.libdal.enums;

public enum NETWORK_INTERNET_OPTION {
    WIFI(0),
    MOBILE_NETWORK(1),
    AIRPLANE_MODE(2),
    DATA_SAVER(3),
    VPN(4),
    PRIVATE_DNS(5);

    private int value;

    NETWORK_INTERNET_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
