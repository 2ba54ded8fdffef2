/*
 * Only alignment and bold can be set; size, italic, underline and line spacing stay at 24, false,
 * false and 0.
 */
package br.com.alvonia.easylayer.printer;

/** How printText draws its text: left-aligned 24 px plain text unless told otherwise. */
public class TextFormat {
    private Alignment alignment = Alignment.LEFT;
    private float fontSize = 24;
    private boolean bold;
    private boolean italic;
    private boolean underscore;
    /** Pixels added between lines. */
    private int lineSpacing;

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public float getFontSize() {
        return fontSize;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getItalic() {
        return italic;
    }

    public boolean getUnderscore() {
        return underscore;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }
}
