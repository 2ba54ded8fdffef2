package br.com.alvonia.libdal.enums;

/**
 * Pairs the two app-info icons, option and search, with codes 0 and 1.
 */
public enum APP_INFO_ICON {
    OPTION(0),
    SEARCH(1);

    private int value;

    APP_INFO_ICON(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
