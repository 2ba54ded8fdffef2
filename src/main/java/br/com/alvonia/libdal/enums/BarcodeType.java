package br.com.alvonia.libdal.enums;

/**
 * 条形码类型
 *
 *
 */

public enum BarcodeType {

    /**
     * {@value} Aztec 码
     */
    AZTEC(0),

    /**
     * {@value} Codabar 码
     */
    CODABAR(1),

    /**
     * {@value} Code 39
     */
    CODE_39(2),

    /**
     * {@value} Code 93
     */
    CODE_93(3),

    /**
     * {@value} Code 128
     */
    CODE_128(4),

    /**
     * {@value} Data Matrix
     */
    DATA_MATRIX(5),

    /**
     * {@value} EAN-8 码
     */
    EAN_8(6),

    /**
     * {@value} EAN-13 码
     */
    EAN_13(7),

    /**
     * {@value} ITF 码
     */
    ITF(8),

    /**
     * {@value} Maxicode 码
     */
    MAXICODE(9),

    /**
     * {@value} PDF417 码
     */
    PDF_417(10),

    /**
     * {@value} QR 码
     */
    QR_CODE(11),

    /**
     * {@value}非正式RSS14条码
     */
    RSS_14(12),

    /**
     * {@value}非正式RSS扩展条码
     */
    RSS_EXPANDED(13),

    /**
     * {@value}UPC-A码
     */
    UPC_A(14),

    /**
     * {@value} UPC-E码
     */
    UPC_E(15),

    /**
     * {@value} UPC/EAN扩展临时编码，非正式
     */
    UPC_EAN_EXTENSION(16);

    /**
     * Codes 0 to 16 follow declaration order, so ordinal() gives the same number as mType.
     * Reordering or inserting constants would break that match.
     */
    private int mType;

    BarcodeType(int type) {

        this.mType = type;
    }
}
