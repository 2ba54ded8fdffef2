package br.com.alvonia.libdal.enums;

/**
 * 字体选择
 *
 *
 */
public enum Font {

    /**
     * Codes follow declaration order from 0 to 4, and the final field keeps them fixed.
     */
    DEFAULT(0),MONOSPACE(1),SERIF(2),SANS_SERIF(3), DEFAULT_BOLD(4);
    private final int mFont;

    Font(int font) {
        this.mFont = font;
    }
}
