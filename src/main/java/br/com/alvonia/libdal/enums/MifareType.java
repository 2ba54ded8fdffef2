package br.com.alvonia.libdal.enums;

/**
 * M1/MIFARE Classic
 */

public enum MifareType {
    CLASSIC_1K(0),// M1/MIFARE Classic 1K
    CLASSIC_4K(1),// M1/MIFARE Classic 4K
    ULTRALIGHT(2),// MIFARE Ultralight
    ULTRALIGHT_C(3),// MIFARE UltralightC
    ULTRALIGHT_EV1(4),// MIFARE UltralightEV1
    MINI(5),// MIFARE Mini
    DESFIRE(6), // MIFARE DESFire
    PLUS(7),// MIFARE PLUS
    MULTI_CRAD(8),// multiple cards
    /**
     * UNKNOWN is the int 255, not a byte cast, and is the only code that differs from its
     * ordinal() of 9.
     */
    UNKNOWN(0xFF);
//    取值应仅为0-8与0xFF，标记为UNKNOWN表示卡不是M1卡。

    private int value;

    MifareType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
