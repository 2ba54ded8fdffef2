/*
 * Maps the two SIM slots to zero-based slot ids, read through getSlotId.
 */
package br.com.alvonia.libdal.enums;

public enum SIM_CARD {
    /**
     * 第一卡槽
     */
    SIM1(0),
    /**
     * 第二卡槽
     */
    SIM2(1);

    private int mId;
    SIM_CARD(int id) {
        mId = id;
    }

    public int getSlotId() {
        return mId;
    }
}
