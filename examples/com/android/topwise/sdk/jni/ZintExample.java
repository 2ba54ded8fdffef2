/*
 * Produces a barcode with Zint and reports whether zxing can read it back. upcA and upcE call the
 * natives directly: they fill a byte buffer and a width/height pair, and a positive return means
 * pixels were made. The other methods return a Bitmap, or null. In both paths the image is reduced
 * to pure black and white before zxing decodes it.
 */
package com.android.topwise.sdk.jni;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Draws a code with Zint and prints what came back: the bitmap's size and what zxing reads in it.
 * <pre>
 * maixcode SECONDARY PRIMARY MODE WIDTH HEIGHT   PRIMARY "" where the mode needs none
 * rss14 DATA TYPE WIDTH HEIGHT                   TYPE 29, 79 or 80; DATA 13 or 14 digits
 * rssexpanded DATA TYPE WIDTH HEIGHT             TYPE 31 or 81; DATA e.g. (01)98898765432106
 * upcean MAIN ADDON WIDTH HEIGHT                 ADDON "" for none
 * upcA DATA WIDTH HEIGHT | upcE DATA WIDTH HEIGHT  the natives themselves: the pixels they give
 * </pre>
 */
public final class ZintExample {
    public static void main(String[] args) {
        String method = args[0];
        if (method.equals("upcA") || method.equals("upcE")) {
            // The buffer is sized by Zint.MAX_CODE_BYTE_LEN, and wh receives the width and height
            // of the result.
            byte[] out = new byte[Zint.MAX_CODE_BYTE_LEN];
            int[] wh = new int[2];
            int width = number(args[2]);
            int height = number(args[3]);
            // A return of 0 or less is printed as "refused". Otherwise posByteToBitmap turns the
            // buffer into a bitmap of the returned size.
            int len = method.equals("upcA") ? Zint.upcA(args[1], width, height, out, wh)
                    : Zint.upcE(args[1], width, height, out, wh);
            System.out.println("returned " + len + ", " + wh[0] + "x" + wh[1] + ": "
                    + (len > 0 ? describe(decode(Zint.posByteToBitmap(out, wh[0], wh[1]))) : "refused"));
            return;
        }
        // An unknown method throws before any Zint call is made.
        Bitmap bitmap = switch (method) {
            case "maixcode" -> Zint.createMaixcodeImage(args[1], args[2], number(args[3]), number(args[4]), number(args[5]));
            case "rss14" -> Zint.createRSS14Image(args[1], number(args[2]), number(args[3]), number(args[4]));
            case "rssexpanded" -> Zint.createRSSExpandedImage(args[1], number(args[2]), number(args[3]), number(args[4]));
            case "upcean" -> Zint.createUpcEanExtensionImage(args[1], args[2], number(args[3]), number(args[4]));
            default -> throw new IllegalArgumentException("no method " + method);
        };
        // A null bitmap is printed as "null" without being decoded.
        System.out.println(bitmap == null ? "null"
                : bitmap.getWidth() + "x" + bitmap.getHeight() + ": " + describe(decode(bitmap)));
    }

    private static int number(String text) {
        // Non-numeric text throws NumberFormatException and ends the run.
        return Integer.parseInt(text);
    }

    private static String describe(Result result) {
        if (result == null) return "zxing reads nothing";
        // The metadata may be null. An add-on is appended only when zxing reports a UPC/EAN
        // extension.
        Object extension = result.getResultMetadata() == null ? null
                : result.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION);
        return result.getBarcodeFormat() + " " + result.getText() + (extension == null ? "" : " + " + extension);
    }

    /**
     * What zxing reads in the bitmap as a thermal printer prints it, each dot black or white (the
     * scaled bitmap's grey edges would throw zxing's DataBar readers off), or null.
     */
    public static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Green counts twice, so the sum runs from 0 for black to 1020 for white. For example,
            // grey (128,128,128) sums to 512 and turns white, while (127,127,127) sums to 508 and
            // turns black.
            pixels[i] = Color.red(p) + 2 * Color.green(p) + Color.blue(p) < 512 ? Color.BLACK : Color.WHITE;
        }
        try {
            // MaxiCode is read only as a whole, unrotated symbol.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), Map.of(DecodeHintType.PURE_BARCODE, true));
        } catch (NotFoundException e) {
            // MultiFormatReader reports a failed read as NotFoundException, which is turned into
            // null here.
            return null;
        }
    }
}
