package br.com.alvonia.libdal.enums;

/**
 * Groups card-reader codes: card types, card modes, read results, open and close, presence
 * detection and APDU modes. getValue returns each code. Codes repeat across and within groups, so
 * a code cannot be mapped back to a single constant.
 */
public enum BankCard {

    CARD_TYPE_NORMAL(0),
    CARD_TYPE_INDUSTRY(1),
    /**
     * Shares the value 1 with CARD_TYPE_INDUSTRY, so comparing values cannot tell the two apart.
     */
    CARD_TYPE_TEST(1),
    CARD_MODE_ICC(0x0100),
    CARD_MODE_PICC(0x0200),
    CARD_MODE_MAG(0x0400),
    CARD_MODE_PSAM1(0x4100),
    CARD_MODE_PSAM2(0x8100),
    /**
     * The OR of the two bits gives 0x0011, which is 17.
     */
    CARD_MODE_NFC(0x0001 | 0x0010),
    CARD_NMODE_ICC(0x0001),
    CARD_NMODE_PICC(0x0002),
    CARD_NMODE_MAG(0x0004),

    CARD_READ_BANKCARD(0), // 0:读刷卡成功，1:读或磁卡失败，2:解密失败，3:读卡超时，
    CARD_READ_MAGENC(0x0000),
    CARD_READ_FAIL(0x0001),
    CARD_READ_MAGENCFAIL(0x0002),
    CARD_READ_TIMEOUT(0x0003),
    CARD_READ_CANCELED(0x0004),
    CARD_READ_ICDETACT(0x0005),
    CARD_READ_MANUAL(0x0006),
    CARD_READ_PICCDETACT(0x0007),
    CARD_READ_PSAM1DETACT(0x0045),
    /**
     * The byte cast sign-extends, so this value is -123, not 133.
     */
    CARD_READ_PSAM2DETACT((byte) 0x85),

    CARD_READ_OPEN(0x0001),
    CARD_READ_CLOSE(0x0002),

    CARD_DETECT_EXIST(0x0001),
    CARD_DETECT_NOTEXIST(0x0000),

    /**
     * Same value as CARD_MODE_PSAM2, 0x8100.
     */
    CARD_MODE_ICC_APDU(0x8100),
    CARD_MODE_PSAM1_APDU(0x9100),
    CARD_MODE_PSAM2_APDU(0xA100);

    private int value;

    BankCard(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
