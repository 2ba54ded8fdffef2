/*
 * Holds the numeric codes for algorithms, key import, MAC, encrypt and decrypt, padding, PIN entry
 * commands and results, key requests, key protection and callback events; getValue returns each
 * code. The same algorithm gets different codes in different groups: DES is 0x01 as an algorithm
 * but 0x03 for key import. Values also repeat, so the caller must take the constant from the right
 * group.
 */
package br.com.alvonia.libdal.enums;

public enum Core {
    ALGORITHM_DES(0x01),
    ALGORITHM_3DES(0x02),
    ALGORITHM_SM4(0x03),
    ALGORITHM_AES(0x04),

    IM_KEY_DES(0x03),
    IM_KEY_3DES(0x00),
    IM_KEY_AES(0x01),
    IM_KEY_SM4(0x02),

    GETMAC_DES(0x01),
    GETMAC_3DES(0x02),
    GETMAC_AES(0x04),
    /**
     * In the MAC and encrypt/decrypt groups each algorithm is a single bit (0x01, 0x02, 0x04,
     * 0x10), unlike the sequential ALGORITHM codes.
     */
    GETMAC_SM4(0x10),

    EnDecrypt_DES(0x01),
    EnDecrypt_3DES(0x02),
    EnDecrypt_AES(0x04),
    EnDecrypt_SM4(0x10),

    ENCRYPT_MODE(0x00),
    DECRYPT_MODE(0x01),

    ENCRYPT_MODE_ECB(0x01),
    ENCRYPT_MODE_CBC(0x02),

    PDD_MODE_NONE(0x00),
    PDD_MODE_9797(0x01),
    PDD_MODE_2(0x02),

    PIN_CMD_PREPARE(0x01),
    PIN_PREPARE_ONLINE(0x01),
    PIN_PREPARE_OFFLINE(0x02),
    PIN_PREPARE_APassword(0x11),
    PIN_PREPARE_BPAssword(0x12),
    PIN_PREPARE_APAsswordNew(0x21),
    PIN_PREPARE_BPAsswordNew(0x22),

    PIN_CMD_UPDATE(0x02),

    PIN_CMD_QUIT(0x03),
    PIN_QUIT_SUCCESS(0),
    /**
     * These byte casts sign-extend: 0xF6 gives -10, 0xF5 -11, 0xFB -5, 0xFC -4, 0xF2 -14 and 0xF1
     * -15.
     */
    PIN_QUIT_ERROR((byte) 0xF6),
    PIN_QUIT_BYPASS((byte) 0xF5),
    PIN_QUIT_TIMEOUT((byte) 0xFB),
    PIN_QUIT_CANCEL((byte) 0xFC),
    PIN_QUIT_ERRORPAN((byte) 0xF2),
    PIN_QUIT_ERR_LEN((byte) 0xF1),

    PIN_QUIT_NOUPLOAD(0x00),
    PIN_QUIT_PAINUPLOAD(0x01),
    PIN_QUIT_PINBLOCKUPLOAD(0x02),

    PMK_UPADATE_KEYTYPE(0x01),
    PMK_UPDATE_KEYINDEX(0x01),
    PMK_UPDATE_KEYLEN(0x10),

    KEY_REQUEST_TLK(0x01),
    KEY_REQUEST_TMK(0x03),
    KEY_REQUEST_IPEK(0x04),
    KEY_REQUEST_KBPK(0x05),
    KEY_REQUEST_TR31_KBPK(0x06),
    KEY_REQUEST_PEK(0x08),
    KEY_REQUEST_DEK(0x09),
    KEY_REQUEST_DDEK(0x19),
    KEY_REQUEST_MAK(0x0A),
    KEY_REQUEST_DMAK(0x1A),

    KEY_PROTECT_ZERO(0x00),
    KEY_PROTECT_TLK(0x01),
    KEY_PROTECT_TMK(0x03),

    /**
     * Callback codes run from 0x0B01 to 0x0B09 and then jump to 0x0B0E.
     */
    CALLBACK_NOTIFY(0x0B01),
    CALLBACK_PIN(0x0B02),
    CALLBACK_AMOUNT(0x0B03),
    CALLBACK_APPREF(0x0B04),
    CALLBACK_ONLINE(0x0B05),
    CALLBACK_ADVICE(0x0B06),
    CALLBACK_PINRESULT(0x0B07),
    CALLBACK_UNKNOWNTLV(0x0B08),
    CALLBACK_VERIFYUSERIDCARD(0x0B09),
    CALLBACK_PINN(0x0B0E);

    private int value;

    Core(int value) {
        this.value = value;
    }
    public int getValue() {
        return this.value;
    }
}
