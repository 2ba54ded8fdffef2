/*
 * Maps five kinds, UNKNOWN through SYSTEM, to the codes 0 to 4 returned by getType.
 */
package br.com.alvonia.libdal.enums;

public enum PM_e_TypeCrt {
    UNKNOWN(0),
    CUSTOMER(1),
    ENHANCED(2),
    FACTORY(3),
    SYSTEM(4);
    private int mType;

    PM_e_TypeCrt(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

}
