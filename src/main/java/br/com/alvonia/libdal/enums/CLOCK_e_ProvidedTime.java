package br.com.alvonia.libdal.enums;

public enum CLOCK_e_ProvidedTime {
    /**
     * Value network provided time.
     */
    NETWORK(0),
    /**
     * Value gps provided time.
     */
    GPS(1),
    /**
     * Value off provided time.
     */
    OFF(2);

    private int mType;

    /**
     * Codes 0 to 2 follow declaration order and are read through getType().
     */
    CLOCK_e_ProvidedTime(int type) {
        this.mType = type;
    }

    public int getType(){
        return mType;
    }

}
