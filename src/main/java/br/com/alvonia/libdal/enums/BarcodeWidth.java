/*
 * Gives the barcode width presets, numbered from 2 for SMALL up to 5 for HUGE.
 */
package br.com.alvonia.libdal.enums;

/**
 * 枚举类，SDK提供了几种的用来绘制条形码的参数类型
 *
 *
 */
public enum BarcodeWidth {

    /**
     * 小
     */
    SMALL(2),

    /**
     * 通常
     */
    NORMAL(3),

    /**
     * 大
     */
    LARGE(4),

    /**
     * 巨大的
     */
    HUGE(5);

    /**
     * Final, so each constant's width number cannot change after the enum is built.
     */
    private final int mValue;

    BarcodeWidth(int value) {
        this.mValue = value;
    }
}
