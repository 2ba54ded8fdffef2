package br.com.alvonia.libdal.enums;

/**
 * Maps button actions to codes 0, 1, 2, 5, 6 and 7. Because of the gap at 3 and 4, the code is not
 * the ordinal.
 */
public enum ButtonAction {
    NOTHING(0),
    MENU(1),
    APP_SWITCH(2),
    IN_APP_SEARCH(5),
    LAUNCH_CAMERA(6),
    SLEEP(7);

    private int value;

    ButtonAction(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
