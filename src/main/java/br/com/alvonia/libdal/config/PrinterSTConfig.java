/*
 * Holds the paint, line spacing and left offset used for printed text. The fields are public and
 * mutable, and clone returns an independent copy.
 */
package br.com.alvonia.libdal.config;

import android.graphics.Paint;

/**
 * 打印配置参数
 */
public class PrinterSTConfig {

    public Paint paint;// 画笔
    public int lineSpace = 0;// 行间距
    public int offset = 0;// 左边空格

    public PrinterSTConfig() {
    }

    public PrinterSTConfig(Paint paint) {
        this.paint = paint;
    }

    public PrinterSTConfig(Paint paint, int lineSpace, int offset) {
        this.paint = paint;
        this.lineSpace = lineSpace;
        this.offset = offset;
    }

    @Override
    public PrinterSTConfig clone() {
        PrinterSTConfig config = new PrinterSTConfig();
        // The Paint copy constructor gives the clone its own paint, so changing one config's paint
        // leaves the other unchanged; a null paint stays null.
        config.paint = this.paint == null ? null : new Paint(this.paint);
        config.lineSpace = this.lineSpace;
        config.offset = this.offset;
        return config;
    }
}
