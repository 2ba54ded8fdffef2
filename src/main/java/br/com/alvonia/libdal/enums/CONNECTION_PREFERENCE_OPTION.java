package br.com.alvonia.libdal.enums;

/**
 * Names the connection-preference entries, Bluetooth, cast, printing and received files, with
 * codes 0 to 3.
 */
public enum CONNECTION_PREFERENCE_OPTION {
    BLUETOOTH(0),
    CAST(1),
    PRINTING(2),
    FILES_RECEIVED_VIA_BLUETOOTH(3);

    private int value;

    CONNECTION_PREFERENCE_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
