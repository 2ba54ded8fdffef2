package br.com.alvonia.libdal.enums;

/**
 * 字符起始位置对齐方式
 *
 *
 */
public enum Align {

    /**
     * 左对齐 {@code 0}
     */
    LEFT(0),
    /**
     * 居中对齐 {@code 1}
     */
    CENTER(1),
    /**
     * 右对齐 {@code 2}
     */
    RIGHT(2);

    private int mAlign;

    /**
     * The codes follow declaration order: left 0, center 1, right 2.
     */
    Align(int align) {
        this.mAlign = align;
    }
}
