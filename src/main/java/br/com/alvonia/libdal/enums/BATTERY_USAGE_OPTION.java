package br.com.alvonia.libdal.enums;

/**
 * Names the per-app battery usage entries with codes 0 to 3, returned by getValue.
 */
public enum BATTERY_USAGE_OPTION {
    BACKGROUND_RESTRICTION(0),
    BATTERY_OPTIMIZATION(1),
    WHILE_ACTIVE(2),
    WHILE_BACKGROUND(3);

    private int value;
    BATTERY_USAGE_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
