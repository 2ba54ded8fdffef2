package br.com.alvonia.libdal.enums;

/**
 * Chooses which Bluetooth devices are allowed: all, none, printers or headsets, with codes 1 to 4.
 */
public enum ENABLE_BLUETOOTH_DEVICES {
    ALL(1),
    BLOCK_ALL(2),
    PRINTER(3),
    HEADSET(4);

    private int value;

    ENABLE_BLUETOOTH_DEVICES(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
