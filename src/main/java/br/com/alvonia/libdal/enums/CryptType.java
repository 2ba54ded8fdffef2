package br.com.alvonia.libdal.enums;

/**
 * Carries no int code, so only name() and ordinal() identify a constant, and reordering changes
 * ordinal().
 */
public enum CryptType {
    DES,
    TDES,
    DUKPT_DES,
    DUKPT_TDES,
    AES,
}
