package br.com.alvonia.libdal.util;

/**
 * Command, tag and type codes for the key management interface, kept as byte constants. Several
 * names share one value: KMS_USERDATAWRITE and INJECT_KEY_CMD are 0x0E, KMS_GET_KCV and
 * ROOT_KEY_EXIST are 0x13, INJECT_KEY_TYPE and ROOT_KEY_TYPE are 0xA1, KMS_TYPE and
 * KMS_TAMPER_TYPE are 0xB5, and INFO_SP_ID equals KMS_INIT at 0x01. A received byte alone cannot
 * tell such a pair apart, and both names of a pair cannot be case labels in one switch. Values of
 * 0x80 and above need the (byte) cast and read as negative when widened to int, so 0xB5 becomes
 * -75 unless masked with 0xFF.
 */
public class InsCodeDef {
    /**
     * KMS initialization parameters
     */
    public static final byte KMS_INIT = 0x01;
    /**
     * KMS clear parameters
     */
    public static final byte KMS_ERASE = 0x02;
    /**
     * Keystore self-checkup
     */
    public static final byte KMS_KEYCHECKALL = 0x04;
    /**
     * Get the check value of all the keys
     */
    public static final byte KMS_KEYCHECKGETRESULT = 0x05;
    /**
     * Key delete(slot number)
     */
    public static final byte KMS_KEYDELETE = 0x06;
    /**
     * Get the information of keys
     */
    public static final byte KMS_KEYGETINFO = 0x07;
    /**
     * Key swapping
     */
    public static final byte KMS_KEYSWAP = 0x08;
    /**
     * Key writing
     */
    public static final byte KMS_KEYWRITE = 0x09;
    /**
     * Startup Self Test
     */
    public static final byte KMS_SELFTEST = 0x0A;
    /**
     * DUKPT(TDES),Derived Key Get  KSN
     */
    public static final byte KMS_DUKPTGETKSN = 0x0B;
    /**
     * DUKPT(TDES),Introduced data encryption
     */
    public static final byte KMS_DATAENCRYPT = 0x0C;
    /**
     * Key writing,Read User data(slot number)
     */
    public static final byte KMS_USERDATAREAD = 0x0D;
    /**
     * Key writing, Writing User data(slot number)
     */
    public static final byte KMS_USERDATAWRITE = 0x0E;
    /**
     * Inject key command
     */
    public static final byte INJECT_KEY_CMD = 0X0E;
    /**
     * The data element content type: Algorithm type, bit flag definition represents the stored key algorithm type
     */
    public static final byte KMS_TYPE = (byte) 0xb5;

    /**
     * Update the ciphertext and MAC key value of the key system in multiple schemes
     */
    public static final byte KMS_UPDATE_KEYS_WITH_ALGORITHM = (byte) 0x10;
    /**
     * KMS command for decrypt keys
     */
    public static final byte KMS_DECRYPT_KEYS = 0X11;

    /**
     * KMS command for check the key validation
     */
    public static final byte KMS_KEYCHECK = 0x12;
    /**
     * Inject key type, 0xA1-Plaintext, 0XA2-Wrapping by KBPK, 0xA3-Wrapping by RootKey
     */
    public static final byte INJECT_KEY_TYPE = (byte) 0XA1;

    /**
     * KMS command for Get the key check value of the secret key, which needs to be calculated with a specific algorithm
     */
    public static final byte KMS_GET_KCV = 0X13;
    /**
     * KMS command for SET the activated root key bit mask
     */
    public static final byte ROOT_KEY_EXIST = 0X13;
    /**
     * KMS command for Get the root key TYPE, bit flag definition represents kms_type of stored key
     */
    public static final byte ROOT_KEY_TYPE = (byte) 0XA1;

    /**
     * KMS command for GET KSN
     */
    public static final byte KMS_GET_KSN = 0X14; // Tdes dukpt
    /**
     * KMS command for increase KSN
     */
    public static final byte KMS_INCREASE_KSN = 0X15;
    /**
     * Manager command for TR-31 key block handling
     */
    public static final byte CMD_MANAGER_TR31_SOLVE = 0X32;
    /**
     * KMS command for gets the name of all keys
     */
    public static final byte KMS_GET_KEYSNAME = 0X16;
    /**
     * KMS command for the Brazil pinpad
     */
    public static final byte KMS_BRAZIL_PINPAD = 0X17;
    /**
     * KMS command for Baddy (tamper)detection status(RD)
     */
    public static final byte KMS_TAMPER   = 0X18;
    /**
     * KMS command for tamper type (RD)
     */
    public static final byte KMS_TAMPER_TYPE   = (byte) 0Xb5;
    /**
     * KMS command for tamper status (RD)
     */
    public static final byte INFO_TAMPER_STATUS   = 0X20;
    /**
     * KMS command for special ID (RD)
     */
    public static final byte INFO_SP_ID   = 0X01;
    /**
     * KMS command for infomation (RD)
     */
    public static final byte INFO_TYPE   = 0X6c;

}
