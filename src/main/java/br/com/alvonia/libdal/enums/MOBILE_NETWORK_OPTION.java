package br.com.alvonia.libdal.enums;

/**
 * Names the mobile network settings entries with codes 0 to 9 in declared order. getValue returns
 * the code set in the constructor, not the ordinal.
 */
public enum MOBILE_NETWORK_OPTION {
    USE_SIM(0),
    DATA_USED(1),
    MOBILE_DATA(2),
    ROAMING(3),
    APP_DATA_USAGE(4),
    DATA_WARNING_LIMIT(5),
    PREFERRED_NETWORK_TYPE(6),
    AUTOMATICALLY_SELECT(7),
    CHOOSE_NETWORK(8),
    ACCESS_POINT_NAMES(9);

    private int value;
    MOBILE_NETWORK_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
