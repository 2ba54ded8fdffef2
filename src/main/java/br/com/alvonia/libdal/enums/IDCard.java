package br.com.alvonia.libdal.enums;

/**
 * Holds ID-card reader codes. CARD_MODE_PICC, CARD_TYPE_PICC and CARD_OPER_ON all equal 2, so the
 * value alone does not identify the constant.
 */
public enum IDCard {
    CARD_MODE_IDCARD(0x0208),
    CARD_MODE_PICC(0x0002),
    CARD_TYPE_IC(0x0001),
    CARD_TYPE_PICC(0x0002),

    CARD_OPER_ON(0x0002),
    CARD_OPER_OFF(0x0001);

    private int value;
    IDCard(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
