package br.com.alvonia.libdal.enums;

public enum KBD_e_PowerKeyMode {
    /**
     * Value reset kernel.
     */
    RESET(0),
    /**
     * Value power off kernel.
     */
    POWEROFF(1),
    /**
     * Value none kernel.
     */
    NONE(2);

    private int mType;

    /**
     * Codes 0 to 2 follow declaration order and are read through getType().
     */
    KBD_e_PowerKeyMode(int type) {
        this.mType = type;
    }

    public int getType(){
        return mType;
    }

}
