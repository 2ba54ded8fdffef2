/*
 * Pairs the two power actions, shutdown and reboot, with the fixed codes 0 and 1.
 */
package br.com.alvonia.libdal.enums;

public enum  POWER_TYPE {

    SHUTDOWN(0),
    REBOOT(1);

    private final int type;

    private POWER_TYPE(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
