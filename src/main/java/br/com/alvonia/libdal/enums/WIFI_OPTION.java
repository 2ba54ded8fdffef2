/*
 * Maps four Wi-Fi settings entries to the codes 0 to 3, returned by getValue.
 */
package br.com.alvonia.libdal.enums;

public enum WIFI_OPTION {
    MESSAGE_SCANNING(0),
    WIFI_PREFERENCES(1),
    SAVED_NETWORKS(2),
    WIFI_DATA_USAGE(3);

    private int value;

    WIFI_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
