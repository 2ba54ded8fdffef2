package br.com.alvonia.libdal.enums;

/**
 * Tells system and user certificate authorities apart, with codes starting at 1.
 */
public enum CA_TYPE {
    TYPE_SYSTEM_CA(1),
    TYPE_USER_CA(2);

    private int value;

    CA_TYPE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
