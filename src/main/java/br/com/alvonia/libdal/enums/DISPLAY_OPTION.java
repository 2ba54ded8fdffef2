package br.com.alvonia.libdal.enums;

/**
 * Names the display settings entries with codes 0 to 8 in declared order; getValue returns the
 * code.
 */
public enum DISPLAY_OPTION {
    BRIGHTNESS_LEVEL(0),
    AUTO_DECREASE_BRIGHTNESS(1),
    DARK_THEME(2),
    NIGHT_LIGHT(3),
    WALLPAPER(4),
    SCREEN_TIMEOUT(5),
    FONT_SIZE(6),
    SCREEN_SAVER(7),
    LOCK_SCREEN(8);

    private int value;
    DISPLAY_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
