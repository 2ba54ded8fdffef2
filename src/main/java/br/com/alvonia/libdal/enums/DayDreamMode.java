package br.com.alvonia.libdal.enums;

/**
 * Screen-saver modes, with codes starting at 2 rather than 0.
 */
public enum DayDreamMode {
    WHILE_CHARGING(2),
    NEVER(3),
    ALWAYS(4);

    private int value;
    DayDreamMode(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
