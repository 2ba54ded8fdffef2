/*
 * The no-argument form starts at 0 by 0, centred; afterwards only the width can change, and
 * Html2BitmapTask reads it as its render width.
 */
package br.com.alvonia.easylayer.printer;

/**
 * Size and alignment of a printed image. A width or height of 0 prints the image at its own size.
 */
public class PrintConfig {
    private int width;
    private int height;
    private Alignment alignment = Alignment.CENTER;

    public PrintConfig() {
    }

    public PrintConfig(int width, int height, Alignment alignment) {
        this.width = width;
        this.height = height;
        this.alignment = alignment;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public Alignment getAlignment() {
        return alignment;
    }
}
