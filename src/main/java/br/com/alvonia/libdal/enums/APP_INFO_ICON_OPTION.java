package br.com.alvonia.libdal.enums;

/**
 * Lists the actions offered from an app-info screen, each with a code from 0 to 11 in declared
 * order. The code, not the ordinal, is what getValue returns.
 */
public enum APP_INFO_ICON_OPTION {
    OPEN(0),
    UNINSTALL(1),
    FORCE_STOP(2),
    NOTIFICATIONS(3),
    PERMISSIONS(4),
    STORAGE_CACHE(5),
    MOBILE_DATA_WIFI(6),
    BATERRY(7),
    OPEN_BY_DEFAULT(8),
    MODIFY_SYSTEM_SETTINGS(9),
    DISPLAY_OVER_OTHER_APPS(10),
    INSTALL_UNKNOWN_APPS(11);

    private int value;

    APP_INFO_ICON_OPTION(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
