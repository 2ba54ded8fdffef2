package br.com.alvonia.libdal.enums;

/**
 * Gives per-curve sizes. SK is the curve's bit size divided by 8, PK is one more, and SIG is twice
 * SK; for P-256 that gives 32, 33 and 64.
 */
public enum EccCurveSizes {
    SK_SIZE_P224(28),
    PK_SIZE_P224(29),
    SIG_SIZE_P224(56),
    SK_SIZE_P256(32),
    PK_SIZE_P256(33),
    SIG_SIZE_P256(64),
    SK_SIZE_P384(48),
    PK_SIZE_P384(49),
    SIG_SIZE_P384(96);

    private int value;

    EccCurveSizes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
