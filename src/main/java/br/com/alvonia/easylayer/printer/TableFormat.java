/*
 * No setters: every instance returns the same header alignment, row alignment and font size.
 */
package br.com.alvonia.easylayer.printer;

/** How printTable lays out its table: centred headers, left-aligned cells, 20 px text. */
public class TableFormat {
    private final Alignment headerAlignment = Alignment.CENTER;
    private final Alignment rowAlignment = Alignment.LEFT;
    private final int fontSize = 20;

    public Alignment getHeaderAlignment() {
        return headerAlignment;
    }

    public Alignment getRowAlignment() {
        return rowAlignment;
    }

    public int getFontSize() {
        return fontSize;
    }
}
