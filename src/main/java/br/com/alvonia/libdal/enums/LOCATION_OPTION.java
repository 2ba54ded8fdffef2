package br.com.alvonia.libdal.enums;

/**
 * Names the location settings entries with codes 0 to 4, returned by getValue.
 */
public enum LOCATION_OPTION {
    USE_LOCATION(0),
    RECENT_LOCATION_REQUEST(1),
    SEE_ALL(2),
    APP_ACCESS_LOCATION(3),
    WIFI_BLUETOOTH_SCANNING(4);

    private int value;
    LOCATION_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
