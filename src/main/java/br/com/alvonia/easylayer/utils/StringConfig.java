/*
 * Turns a string into a printable image for a Topwise printer. The text is rendered by
 * TextToImage.textToBitmap with the given format and margin, optionally turned 180 degrees,
 * reduced to monochrome by the supplied PrinterUtils, and wrapped in an ImageUnit. All the work
 * happens in the constructor, so getImageUnit and getRotation only return what it stored. The
 * inverted flag must be stored before rendering, because it decides the rotation.
 */
package br.com.alvonia.easylayer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import br.com.alvonia.easylayer.printer.PrinterUtils;
import br.com.alvonia.easylayer.printer.TextFormat;

import com.topwise.cloudpos.aidl.printer.Align;
import com.topwise.cloudpos.aidl.printer.ImageUnit;

import java.util.ArrayList;
import java.util.List;

public class StringConfig {
    /**
     * Width in pixels of each bitmap drawn here. It matches the width TextToImage draws to.
     */
    private static int MAX_PRINT_WIDTH = 384;
    /**
     * Filled by textToBitmap, which the constructor always calls, so it is set once construction
     * returns.
     */
    private ImageUnit img;
    /**
     * Whether the rendered text is turned upside down; textToBitmap reads it, so it holds the
     * constructor's inverted value before any rendering.
     */
    private boolean orientation = false;

    public StringConfig(int margin, TextFormat textFormat, String text, PrinterUtils printerHelper, boolean inverted) {
        initStringConfig(margin, textFormat, text, printerHelper, inverted);
    }

    private void initStringConfig(int margin, TextFormat textFormat, String text, PrinterUtils printerHelper, boolean inverted) {
        this.orientation = inverted;
        textToBitmap(text, textFormat, margin, printerHelper);
    }

    public ImageUnit getImageUnit() {
        return img;
    }

    public boolean getRotation() {
        return orientation;
    }

    /**
     * This method is public, so calling it again re-renders with the current orientation and
     * replaces the stored ImageUnit.
     */
    public void textToBitmap(String text, TextFormat textFormat, int margin, PrinterUtils printerHelper) {
        TextPaint tPaint = new TextPaint();
        tPaint.setAntiAlias(true);
        tPaint.setFakeBoldText(false);
        tPaint.setUnderlineText(false);
        tPaint.setColor(Color.BLACK);
        tPaint.setTextSize(textFormat.getFontSize());
        if (textFormat.getAlignment().equals("LEFT")) {
            tPaint.setTextAlign(Paint.Align.LEFT);
        } else if (textFormat.getAlignment().equals("CENTER")) {
            tPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            tPaint.setTextAlign(Paint.Align.RIGHT);
        }

        float baseline = tPaint.getFontSpacing();
        float width = tPaint.measureText(text);
        if(width <= MAX_PRINT_WIDTH) {
            Bitmap bitmap = Bitmap.createBitmap(MAX_PRINT_WIDTH, (int) tPaint.getFontSpacing(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawText(text, tPaint.getTextAlign() == Paint.Align.LEFT ? 0f :
                    tPaint.getTextAlign() == Paint.Align.CENTER ? MAX_PRINT_WIDTH * 0.5f : MAX_PRINT_WIDTH, tPaint.getFontSpacing(), tPaint);
        }else{
            List<String> lines = new ArrayList<>();
            int widthCount = 0;
            int fromIndex = 0;
            String[] words = text.split("\\s+");

            // a word that does not fit closes the current line and is measured again on the next one
            for (int i = 0; i < words.length; ) {
                float wordWidth = tPaint.measureText(words[i]);
                if (widthCount + wordWidth <= MAX_PRINT_WIDTH || fromIndex == i) {
                    widthCount += wordWidth + tPaint.measureText(" ");
                    i++;
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int j = fromIndex; j < i; j++) {
                        stringBuilder.append(words[j]).append(" ");
                    }
                    lines.add(stringBuilder.toString().trim());
                    fromIndex = i;
                    widthCount = 0;
                }
            }
            if (fromIndex < words.length) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int j = fromIndex; j < words.length; j++) {
                    stringBuilder.append(words[j]).append(" ");
                }
                lines.add(stringBuilder.toString().trim());
            }
            Bitmap bitmap = Bitmap.createBitmap(MAX_PRINT_WIDTH, (int)baseline * lines.size(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            float xPos = 0f;
            float yPos = (int) baseline;
            for (String line : lines) {
                if(line.length() < MAX_PRINT_WIDTH) {
                    xPos = tPaint.getTextAlign() == Paint.Align.LEFT ? 0f :
                            tPaint.getTextAlign() == Paint.Align.CENTER ? MAX_PRINT_WIDTH * 0.5f : MAX_PRINT_WIDTH;
                }
                canvas.drawText(line, xPos, yPos, tPaint);
                yPos += (int) baseline;
            }
        }

        // The printed image comes from TextToImage, which also applies bold, italic, underline,
        // line spacing and the margin from textFormat.
        Bitmap img = TextToImage.textToBitmap(text, textFormat, margin);
        // Rotation happens before monochrome conversion, so the converter sees the final
        // orientation; the second argument evaluates to 0.9.
        Bitmap bm = printerHelper.toMonochromatic(orientation ? BitmapUtils.rotationBitmap(img, 180f) : img, 90 / 100.0);
        // The ImageUnit takes its size from the converted bitmap and gets an all-zero Rect and
        // centre alignment.
        this.img = new ImageUnit(new Rect(0, 0, 0, 0), Align.CENTER, bm, bm.getWidth(), bm.getHeight());
    }
}
