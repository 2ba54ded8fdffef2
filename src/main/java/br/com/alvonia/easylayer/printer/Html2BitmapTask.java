/*
 * Converts HTML to Spanned text, with this class as the tag handler, and lays it out with
 * StaticLayout in black 24 px text on white. It then calls back with the configuration, the bitmap
 * and the caller's id. execute starts a new thread each time, so the callback runs off the
 * caller's thread. handleTag keeps its state in hiddenFrom for the length of one parse, so a
 * single task must not render twice at once.
 */
package br.com.alvonia.easylayer.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.xml.sax.XMLReader;

/**
 * Renders HTML to a bitmap as wide as the configuration (384 px when it gives no width), off the
 * caller's thread, and hands it to the callback. The head's style and title print nothing; each
 * table row is a line, its cells apart. forceSingleLine lays each paragraph out on one line and
 * shrinks the whole to the width.
 */
public class Html2BitmapTask implements Html.TagHandler {

    public interface Callback {
        void onHtml2BitmapCompleted(PrintConfig printConfig, Bitmap bitmap, int id);
    }

    private static final int DEFAULT_WIDTH = 384;
    private static final float TEXT_SIZE = 24;

    private final String html;
    private final PrintConfig printConfig;
    private final int id;
    private final Callback callback;
    private final boolean forceSingleLine;
    /** Where the hidden element now open began, or -1. */
    private int hiddenFrom = -1;

    public Html2BitmapTask(Context context, String html, PrintConfig printConfig, int id, Callback callback, Boolean forceSingleLine) {
        this.html = html;
        this.printConfig = printConfig;
        this.id = id;
        this.callback = callback;
        // A null forceSingleLine counts as false.
        this.forceSingleLine = Boolean.TRUE.equals(forceSingleLine);
    }

    public void execute() {
        // If rendering throws, the exception ends this thread and the callback is never called.
        new Thread(() -> callback.onHtml2BitmapCompleted(printConfig, render(), id), "html2bitmap").start();
    }

    private Bitmap render() {
        // A configured width of 0 or less falls back to 384 px.
        int width = printConfig.getWidth() > 0 ? printConfig.getWidth() : DEFAULT_WIDTH;
        Spanned text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, this);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        // Single-line mode widens the layout to the widest paragraph so nothing wraps; a 600 px
        // line on 384 px paper lays out 600 wide.
        int layoutWidth = forceSingleLine ? Math.max(width, (int) Math.ceil(Layout.getDesiredWidth(text, paint))) : width;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth).build();
        // Height is kept at least 1, since createBitmap rejects a zero height.
        Bitmap bitmap = Bitmap.createBitmap(layoutWidth, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        layout.draw(new Canvas(bitmap));
        if (layoutWidth == width) return bitmap;
        // Scaled back to the paper width with filtering and a proportional height: 600 by 60
        // becomes 384 by 38, since integer division rounds down.
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / layoutWidth), true);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Content is removed by remembering where the element's text starts and deleting from
        // there when it closes; a close without an open is ignored.
        if (tag.equalsIgnoreCase("style") || tag.equalsIgnoreCase("title")) {
            if (opening) {
                hiddenFrom = output.length();
            } else if (hiddenFrom >= 0) {
                output.delete(hiddenFrom, output.length());
                hiddenFrom = -1;
            }
        } else if (!opening && tag.equalsIgnoreCase("tr")) {
            // Rows end with a newline and cells with three spaces, so a table reads as lines of
            // spaced columns.
            output.append('\n');
        } else if (!opening && (tag.equalsIgnoreCase("td") || tag.equalsIgnoreCase("th"))) {
            output.append("   ");
        }
    }
}
