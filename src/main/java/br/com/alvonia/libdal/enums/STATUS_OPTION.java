/*
 * Numbers nine device status entries from 0 to 8, and gives SIM status and IMEI one constant for
 * each of the two slots.
 */
package br.com.alvonia.libdal.enums;

public enum STATUS_OPTION {
    IP_ADDRESS(0),
    WIFI_MAC_ADDRESS(1),
    DEVICE_WIFI_MAC(2),
    BLUETOOTH_ADDRESS(3),
    UPTIME(4),
    SIM_STATUS_SLOT1(5),
    SIM_STATUS_SLOT2(6),
    IMEI_SLOT1(7),
    IMEI_SLOT2(8);

    private int value;

    STATUS_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
