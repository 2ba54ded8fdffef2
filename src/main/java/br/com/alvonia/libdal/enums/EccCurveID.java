package br.com.alvonia.libdal.enums;

/**
 * Identifies the NIST curves with codes 1 to 3. CURVE_MAX is 0x04, one past the last curve.
 */
public enum EccCurveID {
    CURVE_NIST_P224(0x01),
    CURVE_NIST_P256(0x02),
    CURVE_NIST_P384(0x03),
    CURVE_MAX(0x04);

    private int value;

    EccCurveID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
