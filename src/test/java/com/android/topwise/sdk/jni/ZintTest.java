/*
 * Draws barcodes through Zint's builders, checks each bitmap's size and reads it back with zxing
 * through ZintExample.decode, comparing format and text. Each builder returns null for input it
 * cannot draw, and the last test gathers those cases. The upc helper goes one level lower: it
 * calls the natives that fill a byte buffer and turns that buffer into a bitmap with
 * posByteToBitmap.
 */
package com.android.topwise.sdk.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zint's bitmaps, drawn by the JNI library over Debian's libzint and read back with zxing. */
@RunWith(RobolectricTestRunner.class)
public class ZintTest {
    private static Result read(Bitmap bitmap, int width, int height, BarcodeFormat format, String text) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        Result result = ZintExample.decode(bitmap);
        // Format and text are compared as one string, so a failed decode shows up as null beside
        // what was expected.
        assertEquals(format + " " + text, result == null ? null : result.getBarcodeFormat() + " " + result.getText());
        return result;
    }

    /** What a native upcA or upcE drew at the given size, as Zint makes it a bitmap. */
    private static Bitmap upc(boolean upcA, String data, int width, int height) {
        // One byte per pixel, and the native must fill all of it, as the returned length checks.
        byte[] out = new byte[width * height];
        // Receives the width and height drawn, which build the bitmap.
        int[] wh = new int[2];
        int len = upcA ? Zint.upcA(data, width, height, out, wh) : Zint.upcE(data, width, height, out, wh);
        assertEquals(data, width * height, len);
        return Zint.posByteToBitmap(out, wh[0], wh[1]);
    }

    @Test
    public void maixcodeDrawsEachMode() {
        String gs = "\u001d";
        // mode 9 is drawn as mode 4; zxing reads no mode 6 (reader programming)
        Object[][] cases = {{2, "152382802840001", "152382802" + gs + "840" + gs + "001" + gs + "Hello"},
                {3, "ABC123840001", "ABC123" + gs + "840" + gs + "001" + gs + "Hello"},
                {4, null, "Hello"}, {5, "", "Hello"}, {9, null, "Hello"}, {6, null, null}};
        // Mode 2's numeric postcode is read back as 152382802, 840 and 001, separated by GS before
        // the message, and mode 3 takes letters. Modes 4, 5 and 9 draw with no postcode, and for
        // mode 5 an empty one is the same as none.
        for (Object[] c : cases) {
            Bitmap bitmap = Zint.createMaixcodeImage("Hello", (String) c[1], (Integer) c[0], 300, 280);
            if (c[2] != null) read(bitmap, 300, 280, BarcodeFormat.MAXICODE, (String) c[2]);
            int[] pixels = new int[300 * 280];
            bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 280);
            int black = 0;
            for (int p : pixels) if (Color.red(p) < 128) black++;
            // Even where zxing cannot read the code, the ink must cover between a fifth and half
            // of the pixels, counting red below 128 as dark.
            assertTrue("mode " + c[0] + ": " + black, black > pixels.length / 5 && black < pixels.length / 2);
        }
    }

    @Test
    public void rss14DrawsEachTypeItTakes() {
        // 79 and 80 are the stacked kinds (79's 13 rows read at 10 pixels each); any other type is drawn as 29
        for (int type : new int[] {29, 79, 80, 0}) {
            // The data ends in its check digit; type 0 is outside the listed types and is still
            // drawn.
            read(Zint.createRSS14Image("24012345678905", type, 300, 130), 300, 130, BarcodeFormat.RSS_14, "24012345678905");
        }
    }

    @Test
    public void rssExpandedDrawsEachTypeItTakes() {
        // zxing's DataBar Expanded reader wants whole pixels per module: 2 of the 134 and 102 modules here,
        // and at the printer's 384 dots too; AIs in brackets, as libzint takes them, or in parentheses
        String data = "(01)98898765432106";
        read(Zint.createRSSExpandedImage(data, 31, 268, 80), 268, 80, BarcodeFormat.RSS_EXPANDED, data);
        read(Zint.createRSSExpandedImage(data, 31, 384, 80), 384, 80, BarcodeFormat.RSS_EXPANDED, data);
        // Type 0 is drawn as well.
        read(Zint.createRSSExpandedImage(data, 0, 268, 80), 268, 80, BarcodeFormat.RSS_EXPANDED, data);
        // Two AIs given in brackets; zxing reports them in parentheses.
        read(Zint.createRSSExpandedImage("[01]98898765432106[3202]012345", 81, 204, 150), 204, 150,
                BarcodeFormat.RSS_EXPANDED, data + "(3202)012345");
    }

    @Test
    public void upcEanDrawsTheCodeWithItsAddOn() {
        // Twelve digits go in; the EAN-13 comes back with its check digit 7, and the five-digit
        // add-on comes back in the metadata.
        Result result = read(Zint.createUpcEanExtensionImage("590123412345", "12345", 384, 120), 384, 120,
                BarcodeFormat.EAN_13, "5901234123457");
        assertEquals("12345", result.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
        result = read(Zint.createUpcEanExtensionImage("590123412345", null, 200, 80), 200, 80,
                BarcodeFormat.EAN_13, "5901234123457");
        assertNull(result.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
        // wider than the printer's 384 dots: drawn 384 wide
        read(Zint.createUpcEanExtensionImage("5901234", "", 500, 100), 384, 100, BarcodeFormat.EAN_8, "59012344");
        // the natives themselves, at the size they are given
        read(upc(true, "03600029145", 200, 80), 200, 80, BarcodeFormat.UPC_A, "036000291452");
        read(upc(false, "0123456", 200, 80), 200, 80, BarcodeFormat.UPC_E, "01234565");
    }

    @Test
    public void refusesWhatItCannotDraw() {
        // empty data
        assertNull(Zint.createMaixcodeImage("", null, 4, 300, 300));
        // An empty postcode is refused for mode 2, though mode 5 drew with one.
        assertNull(Zint.createMaixcodeImage("Hello", "", 2, 300, 300));
        assertNull(Zint.createRSS14Image("", 29, 300, 100));
        assertNull(Zint.createRSSExpandedImage(null, 31, 300, 100));
        assertNull(Zint.createUpcEanExtensionImage("", "12", 300, 100));
        // bad size
        assertNull(Zint.createMaixcodeImage("Hello", null, 4, 0, 300));
        assertNull(Zint.createRSS14Image("24012345678905", 29, 300, -1));
        assertNull(Zint.createRSSExpandedImage("(01)98898765432106", 31, -5, 100));
        assertNull(Zint.createUpcEanExtensionImage("590123412345", "12", 300, 0));
        // Thirteen digits, check digit included, are refused, and so is a six-digit add-on.
        assertNull(Zint.createUpcEanExtensionImage("5901234123457", "12", 300, 100));
        assertNull(Zint.createUpcEanExtensionImage("590123412345", "123456", 300, 100));
        // what libzint refuses: a bad postcode, a wrong check digit, no AI, letters in an EAN
        assertNull(Zint.createMaixcodeImage("Hello", "15238280X840001", 2, 300, 300));
        assertNull(Zint.createRSS14Image("24012345678901", 29, 300, 100));
        assertNull(Zint.createRSSExpandedImage("98898765432106", 31, 300, 100));
        assertNull(Zint.createUpcEanExtensionImage("59012341234A", null, 300, 100));
        // The native reports a refusal as a length of zero or less, not as null.
        assertTrue(Zint.upcA("0360002914X", 200, 80, new byte[16000], new int[2]) <= 0);
    }
}
