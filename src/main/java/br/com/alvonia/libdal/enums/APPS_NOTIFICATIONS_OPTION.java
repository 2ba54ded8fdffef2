package br.com.alvonia.libdal.enums;

/**
 * Names the apps-and-notifications settings entries with codes 0 to 6 in declared order, read back
 * through getValue.
 */
public enum APPS_NOTIFICATIONS_OPTION {
    RECENTLY_OPENED_APPS(0),
    SEE_ALL_APPS(1),
    CONVERSATIONS(2),
    NOTIFICATION(3),
    DEFAULT_APPS(4),
    PERMISSION_MANAGER(5),
    SPECIAL_APP_ACCESS(6);

    private int value;
    APPS_NOTIFICATIONS_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
