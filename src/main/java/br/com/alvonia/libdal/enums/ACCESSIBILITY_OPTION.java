package br.com.alvonia.libdal.enums;

/**
 * Names the accessibility settings entries, each with an int code equal to its declared position,
 * 0 through 22.
 */
public enum ACCESSIBILITY_OPTION {
    ACCESSIBILITY_MENU(0),
    SELECT_SPEAK(1),
    TALKBACK(2),
    TEXT_SPEECH_OUTPUT(3),
    FONT_SIZE(4),
    DISPLAY_SIZE(5),
    DARK_THEME(6),
    MAGNIFICATION(7),
    COLOR_CORRECTION(8),
    COLOR_INVERSION(9),
    LARGE_MOUSE_POINTER(10),
    REMOVE_ANIMATIONS(11),
    AUTOCLICK(12),
    POWER_BUTTON_CALL(13),
    AUTO_ROTATE_SCREEN(14),
    TOUCH_HOLD_DELAY(15),
    TIME_TAKE_ACTION(16),
    VIBRATION_HAPTIC_STRENGTH(17),
    MONO_AUDIO(18),
    AUDIO_BALANCE(19),
    CAPTION_PREFERENCES(20),
    HIGH_CONTRAST_TEXT(21),
    SHORTCUT_FROM_LOCK_SCREEN(22);

    /**
     * The code is fixed in the constructor call, so reordering the constants changes ordinal() but
     * not getValue; new entries need their own unused number.
     */
    private int value;
    ACCESSIBILITY_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
