/*
 * Assigns int codes to quick settings and menu entries, which getValue returns.
 */
package br.com.alvonia.libdal.enums;

public enum SystemConfigurationMenu {
    LOCATION(1),
    AIRPLANE(2),
    LOCATION_AND_AIRPLANE(3),
    WIFI(4),
    BLUETOOTH(5),
    SETTINGS(6),
    MOBILE_DATA(7),
    HOTSPOT(8),
    CAST(9),
    FLASHLIGHT(10),
    NIGHT_LIGHT(11),
    DO_NOT_DISTURB(12),
    DATA_SAVER(13),
    MEDIA_VOLUME_BAR(14),
    /**
     * Codes jump from 14 to 19 here, so 15 to 18 match no constant and the values are not
     * contiguous.
     */
    NOTIFICATIONS(19),
    SETTINGS_NOTIFICATIONS(20),
    SILENT(21),
    MANAGE(22)

    ;

    private int value;

    SystemConfigurationMenu(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
