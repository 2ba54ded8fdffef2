/*
 * Lists the about-device settings entries, each paired with an int code from 0 to 5 in declared
 * order; getValue returns that code.
 */
package br.com.alvonia.libdal.enums;

public enum ABOUT_DEVICE_OPTION {
    STATUS(0),
    LEGAL_INFORMATION(1),
    ANDROID_VERSION(2),
    BUILD_NUMBER(3),
    CUSTOM_BUILD_VERSION(4),
    MODEL_HARDWARE(5);

    private int value;
    ABOUT_DEVICE_OPTION(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
