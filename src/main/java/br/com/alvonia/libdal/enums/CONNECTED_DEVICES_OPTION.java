package br.com.alvonia.libdal.enums;

/**
 * Names the connected-devices settings entries with codes 0 to 2, returned by getValue.
 */
public enum CONNECTED_DEVICES_OPTION {
    USB(0),
    PAIR_NEW_DEVICE(1),
    CONNECTION_PREFERENCES(2);

    private int value;
    CONNECTED_DEVICES_OPTION(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
