/*
 * Each constant carries its shape, 1D or 2D, fixed by its constructor. The static getType reads
 * that shape for a given constant.
 */
package br.com.alvonia.easylayer.printer;

/** The codes printBarcode draws, named as zxing names them. */
public enum BarcodeType {
    CODE_128(Type.TYPE_1D),
    CODE_39(Type.TYPE_1D),
    CODE_93(Type.TYPE_1D),
    CODABAR(Type.TYPE_1D),
    EAN_8(Type.TYPE_1D),
    EAN_13(Type.TYPE_1D),
    ITF(Type.TYPE_1D),
    UPC_A(Type.TYPE_1D),
    UPC_E(Type.TYPE_1D),
    QR_CODE(Type.TYPE_2D),
    DATA_MATRIX(Type.TYPE_2D),
    PDF_417(Type.TYPE_2D),
    AZTEC(Type.TYPE_2D);

    /** Bars (1D, drawn twice as wide as tall) or a square matrix (2D). */
    public enum Type { TYPE_1D, TYPE_2D }

    private final Type type;

    BarcodeType(Type type) {
        this.type = type;
    }

    /**
     * Static, so callers pass the constant in; a null argument throws NullPointerException.
     */
    public static Type getType(BarcodeType barcodeType) {
        return barcodeType.type;
    }
}
