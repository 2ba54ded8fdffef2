// Stand-in for the Topwise print template (a device SDK, not served): plain, called members only.
// It lays its units out one under the other on a strip as wide as the paper and renders them
// itself: images at their given size, text with java.awt.
package com.topwise.cloudpos.aidl.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class PrintTemplate {
    /** Printable width in pixels. */
    public static final int WIDTH = 384;
    /** Line pitch in pixels of the printer's normal font (TextUnit size 1). */
    private static final int PITCH = 24;
    private static final PrintTemplate INSTANCE = new PrintTemplate();

    private final List<Object> units = new ArrayList<>();

    public static PrintTemplate getInstance() {
        return INSTANCE;
    }

    /** The stand-in needs nothing from the context: its font comes from java.awt. */
    public void init(Context context) {
    }

    public void init(Context context, Typeface typeface) {
    }

    public synchronized void clear() {
        units.clear();
    }

    public synchronized void add(ImageUnit unit) {
        units.add(unit);
    }

    public synchronized void add(TextUnit unit) {
        units.add(unit);
    }

    /** The units rendered on a white strip; null when there is nothing to print. */
    public synchronized Bitmap getPrintBitmap() {
        int height = 0;
        for (Object unit : units) height += heightOf(unit);
        if (height == 0) return null;
        BufferedImage strip = new BufferedImage(WIDTH, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, height);
        g.setColor(Color.BLACK);
        int y = 0;
        for (Object unit : units) {
            if (unit instanceof ImageUnit) {
                ImageUnit image = (ImageUnit) unit;
                Bitmap bitmap = image.bitmap;
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                BufferedImage source = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
                source.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
                int x = image.align == Align.CENTER ? (WIDTH - image.width) / 2
                        : image.align == Align.RIGHT ? WIDTH - image.width : 0;
                g.drawImage(source, x + image.rect.left, y, image.width, image.height, null);
            } else {
                TextUnit text = (TextUnit) unit;
                int pitch = PITCH * text.size;
                g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, pitch * 5 / 6));
                int line = y;
                for (String words : lines(text.text)) {
                    if (!words.isEmpty()) g.drawString(words, 0, line + pitch * 5 / 6);
                    line += pitch;
                }
            }
            y += heightOf(unit);
        }
        g.dispose();
        return Bitmap.createBitmap(strip.getRGB(0, 0, WIDTH, height, null, 0, WIDTH), WIDTH, height, Bitmap.Config.ARGB_8888);
    }

    private static int heightOf(Object unit) {
        if (unit instanceof ImageUnit) return ((ImageUnit) unit).height;
        TextUnit text = (TextUnit) unit;
        return lines(text.text).length * PITCH * text.size;
    }

    /** A final newline ends the last line; it starts no new one. */
    private static String[] lines(String text) {
        return (text.endsWith("\n") ? text.substring(0, text.length() - 1) : text).split("\n", -1);
    }
}
