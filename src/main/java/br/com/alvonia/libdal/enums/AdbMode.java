package br.com.alvonia.libdal.enums;

public enum AdbMode {

    /**
     * Value test mode adb.
     */
    TEST_MODE(0),

    /**
     * Value user mode adb.
     */
    USER_MODE(1);



    private int mType;

    /**
     * The code is read through getType(), not getValue() as in most enums here.
     */
    AdbMode(int type) {
        this.mType = type;
    }

    public int getType(){
        return mType;
    }

}
