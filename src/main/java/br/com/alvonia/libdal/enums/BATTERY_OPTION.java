package br.com.alvonia.libdal.enums;

/**
 * Names the battery settings entries with codes 0 to 6 in declared order; getValue returns the
 * code passed to the constructor.
 */
public enum BATTERY_OPTION {
    CHARGING_LEVEL_STATUS(0),
    APPS_RUNNING_NORMALLY(1),
    BATTERY_SAVER(2),
    BATTERY_MANAGER(3),
    BATTERY_PERCENTAGE(4),
    LAST_FULL_CHARGE(5),
    SCREEN_USAGE_SINCE_FULL_CHARGE(6);

    private int value;
    BATTERY_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
