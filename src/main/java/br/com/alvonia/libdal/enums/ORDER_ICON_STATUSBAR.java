/*
 * Assigns fifteen status bar tiles consecutive int codes starting at 1, read through getValue.
 */
package br.com.alvonia.libdal.enums;

public enum ORDER_ICON_STATUSBAR {
    LOCATION(1),
    AIRPLANE(2),
    WIFI(3),
    BLUETOOTH(4),
    SETTINGS(5),
    MOBILE_DATA(6),
    HOTSPOT(7),
    CAST(8),
    FLASHLIGHT(9),
    NIGHT_LIGHT(10),
    DO_NOT_DISTURB(11),
    DATA_SAVER(12),
    BATTERY_SAVER(13),
    INVERT_COLORS(14),
    DARK_THEME(15);

    /**
     * Codes start at 1, so getValue is one more than ordinal() for every constant, for example
     * DARK_THEME is ordinal 14 and value 15.
     */
    private int value;

    ORDER_ICON_STATUSBAR(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
