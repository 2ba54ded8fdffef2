package br.com.alvonia.libdal.enums;

/**
 * Names the usage-statistics interval types with codes 0 to 4 in declared order.
 */
public enum INTERVAL_TYPE_APP_USAGE_STATS {
    INTERVAL_DAILY(0),
    INTERVAL_WEEKLY(1),
    INTERVAL_MONTHLY(2),
    INTERVAL_YEARLY(3),
    INTERVAL_BEST(4);

    private int value;
    INTERVAL_TYPE_APP_USAGE_STATS(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
