/*
 * Immutable pair of a BarcodeType and a Size, fixed at construction; whether the code is bars or a
 * matrix comes from BarcodeType.getType.
 */
package br.com.alvonia.easylayer.printer;

/** A code to print and how much of the paper's width it takes. */
public class BarcodeFormat {
    public enum Size { FULL_PAPER, HALF_PAPER, MINIMUM }

    private final BarcodeType barCodeType;
    private final Size size;

    public BarcodeFormat(BarcodeType barCodeType, Size size) {
        this.barCodeType = barCodeType;
        this.size = size;
    }

    public BarcodeType getBarCodeType() {
        return barCodeType;
    }

    public Size getSize() {
        return size;
    }
}
