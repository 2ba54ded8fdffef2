package br.com.alvonia.libdal.enums;

/**
 * Repeats the PIN command, PIN result, key request and key protection codes found in Core, with
 * the same names and values. Key is a separate enum type, though, so a Key constant cannot be used
 * where a Core constant is expected. Several values repeat, such as 0x01 for the prepare command,
 * online PIN, no-upload and key index.
 */
public enum Key {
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
     * The byte casts sign-extend, so 0xF6 is stored as -10 and 0xF2 as -14.
     */
    PIN_QUIT_ERROR((byte) 0xF6),
    PIN_QUIT_BYPASS((byte) 0xF5),
    PIN_QUIT_TIMEOUT((byte) 0xFB),
    PIN_QUIT_CANCEL((byte) 0xFC),
    PIN_QUIT_ERRORPAN((byte) 0xF2),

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
    KEY_PROTECT_TMK(0x03);

    private int value;
    Key(int value) {
        this.value = value;
    }
    public int getValue() {
        return this.value;
    }
}
