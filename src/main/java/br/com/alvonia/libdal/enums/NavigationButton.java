/*
 * Gives each of three navigation buttons a fixed int code, which getValue reads back.
 */
package br.com.alvonia.libdal.enums;

public enum NavigationButton {
    HOME_BUTTON(3),
    BACK_BUTTON(4),
    MENU_BUTTON(82);
    private int value;

    NavigationButton(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
