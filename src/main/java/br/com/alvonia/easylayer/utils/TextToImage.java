/*
 * Renders formatted text into a white ARGB bitmap 384 pixels wide for printing. textToBitmap first
 * configures a TextPaint from TextFormat: italic typeface, fake bold, underline, size and
 * alignment. It then splits the text into paragraphs on newlines and greedily wraps each paragraph
 * to the width right of the margin. Each line is drawn at an x anchor from getAlignment, and each
 * row steps down by the font spacing plus the line spacing.
 */
package br.com.alvonia.easylayer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import br.com.alvonia.easylayer.printer.TextFormat;

import java.util.ArrayList;
import java.util.List;

public class TextToImage {
    /**
     * Paper width in pixels; it is the bitmap width and, less the margin, the wrap width.
     */
    private static int MAX_PRINT_WIDTH = 384;

    /**
     * Returns the x anchor in the width right of the margin: with margin 10, CENTER gives 10 + 187
     * = 197 and RIGHT the paper's edge, 384.
     */
    private static float getAlignment(Paint.Align align, int marginLeft) {
        return (align == Paint.Align.LEFT) ? marginLeft + 0f :
                (align == Paint.Align.CENTER) ? marginLeft + (MAX_PRINT_WIDTH - marginLeft) * 0.5f : MAX_PRINT_WIDTH;
    }



    /**
     * Never returns null. An empty string yields one empty line, so the bitmap is still two rows
     * of baseline high.
     */
    public static Bitmap textToBitmap(String text, TextFormat textFormat, int margin) {
        TextPaint tPaint = new TextPaint();
        if (textFormat.getItalic()) {
            tPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        } else {
            tPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }
        tPaint.setAntiAlias(true);
        tPaint.setFakeBoldText(textFormat.getBold());
        tPaint.setUnderlineText(textFormat.getUnderscore());
        tPaint.setColor(Color.BLACK);
        tPaint.setTextSize(textFormat.getFontSize());
        tPaint.clearShadowLayer();
        // Any alignment other than LEFT or CENTER falls through to RIGHT.
        switch (textFormat.getAlignment()) {
            case LEFT: {
                tPaint.setTextAlign(Paint.Align.LEFT);
                break;
            }
            case CENTER: {
                tPaint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            default: {
                tPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            }
        }

        // Row pitch: with font spacing 24 and line spacing 4, each line sits 28 pixels below the
        // one before it.
        float baseline = tPaint.getFontSpacing() + textFormat.getLineSpacing();
        List<String> lines = new ArrayList<>();
        // Blank paragraphs become empty lines and so print as blank rows; trailing newlines add
        // none, because String.split drops trailing empty strings.
        for (String paragraph : text.split("\n")) {
            // The lookaround split keeps each whitespace character as its own token, so "a  b"
            // becomes "a", " ", " ", "b". Lines are wrapped to the width right of the margin.
            String preserveWordsWithSpacing[] = paragraph.split("(?<=\\s)|(?=\\s)");
            float totalLenWithSize = 0f;
            StringBuilder line = new StringBuilder();
            for (String word : preserveWordsWithSpacing) {
                float wordWidth = tPaint.measureText(word);
                // With margin 10 the limit is 374, so a line already holding 370 pixels accepts a
                // token up to 4 pixels wide.
                if ((totalLenWithSize + wordWidth) <= MAX_PRINT_WIDTH - margin) {
                    line.append(word);
                    totalLenWithSize += wordWidth;
                }else {
                    // Trimming drops whitespace tokens left at either end of a wrapped line.
                    lines.add(line.toString().trim());
                    line = new StringBuilder(word); //adds word bigger than page size
                    totalLenWithSize = wordWidth;
                }
            }
            lines.add(line.toString().trim()); //adds last line
        }
        // Height is one row per line plus one spare row. The cast truncates baseline first, so a
        // baseline of 28.6 gives 28 × 3 + 28 = 112 for three lines.
        Bitmap bitmap = Bitmap.createBitmap(MAX_PRINT_WIDTH, ((int) baseline * lines.size()) + (int) baseline, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // One x anchor serves every line; with RIGHT it is the paper edge, whatever the margin.
        float xPos = getAlignment(tPaint.getTextAlign(), margin);
        // drawText's y is the text baseline, so the first line starts one font spacing down rather
        // than one full row pitch.
        float yPos = tPaint.getFontSpacing();
        for (String line : lines) {
            canvas.drawText(line, xPos, yPos, tPaint);
            yPos += baseline;
        }
        return bitmap;
    }
}
