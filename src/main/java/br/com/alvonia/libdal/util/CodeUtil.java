/*
 * Renders barcodes as printer-ready Bitmaps, either through zxing (createBarcode encodes, then
 * toBitmap turns each matrix module into one pixel) or by passing straight through to Zint for the
 * RSS, MaxiCode and UPC/EAN add-on forms. It also edits the system property that lists which
 * settings menus are shown: exchange only builds the new value from the current one, and writing
 * it back is left to the caller.
 */
package br.com.alvonia.libdal.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;

import com.android.topwise.sdk.jni.Zint;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.topwise.cloudpos.aidl.system.AidlSystem;

/**
 * Code renderers for the printer, and the settings-menu visibility list.
 */
public class CodeUtil {
    /**
     * Read with an empty default; empty segments are skipped, so a missing property yields a list
     * holding only the new entry.
     */
    private static final String PROP_VISIBLE_ITEMS = "persist.sys.settings.visible.items";

    /**
     * Returns the visibility list with name's entry exchanged for the new state. The list holds
     * one "name:1" (visible) or "name:0" (hidden) entry per menu, each ended by '#', in the order
     * first set; names not in it keep the settings app's default.
     */
    public static String exchange(AidlSystem aidlSystem, String name, boolean enable) throws RemoteException {
        String current = aidlSystem.SystemPropertiesGet(PROP_VISIBLE_ITEMS, "");
        String entry = name + ":" + (enable ? "1" : "0");
        StringBuilder result = new StringBuilder();
        boolean found = false;
        for (String item : current.split("#")) {
            if (item.isEmpty()) {
                continue;
            }
            // Only an exact name:1 or name:0 entry is replaced, so with "wifi:1#bt:0#" and bt
            // enabled the result is "wifi:1#bt:1#", while a new name nfc, disabled, is appended to
            // give "wifi:1#bt:0#nfc:0#".
            if (item.equals(name + ":1") || item.equals(name + ":0")) {
                item = entry;
                found = true;
            }
            // Every kept entry is re-terminated with '#', so a list missing its final separator
            // comes back with one.
            result.append(item).append("#");
        }
        if (!found) {
            result.append(entry).append("#");
        }
        return result.toString();
    }

    /**
     * Black modules on white, drawn by zxing at least width x height. Content the format cannot
     * encode gives null.
     */
    public static Bitmap createBarcode(String content, BarcodeFormat format, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            BaseUtil.log("CodeUtil", "createBarcode " + format + " failed: " + e);
            return null;
        }
        return toBitmap(matrix);
    }

    /** The matrix's modules black on white, one pixel each. */
    public static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Row-major buffer, so module (x, y) sits at y * w + x; a 400 x 100 matrix needs 40,000
        // entries.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createRSS14Image(String content, int type, int width, int height) {
        return Zint.createRSS14Image(content, type, width, height);
    }

    /**
     * MaxiCode: secondary carries the message; primary is the structured part that modes 2 and 3
     * need.
     */
    public static Bitmap createMaixcodeImage(String secondary, String primary, int width, int height, int mode) {
        // Zint takes the mode ahead of width and height.
        return Zint.createMaixcodeImage(secondary, primary, mode, width, height);
    }

    public static Bitmap createRSSExpandedImage(String content, int type, int width, int height) {
        return Zint.createRSSExpandedImage(content, type, width, height);
    }

    public static Bitmap createUpcEanExtensionImage(String content, String addOn, int width, int height) {
        return Zint.createUpcEanExtensionImage(content, addOn, width, height);
    }
}
