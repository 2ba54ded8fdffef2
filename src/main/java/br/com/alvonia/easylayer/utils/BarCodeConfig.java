/*
 * Turns text into a barcode image for the printer. bitmap() asks zxing's MultiFormatWriter for a
 * BitMatrix with a one-module margin, and CodeUtil turns that matrix into a Bitmap. The
 * constructor maps the printer's BarcodeFormat to the zxing format of the same name, optionally
 * turns the image upside down, and wraps it in a centred ImageUnit sized to the final bitmap.
 */
package br.com.alvonia.easylayer.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import br.com.alvonia.easylayer.printer.BarcodeFormat;
import br.com.alvonia.libdal.util.CodeUtil;

import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.topwise.cloudpos.aidl.printer.Align;
import com.topwise.cloudpos.aidl.printer.ImageUnit;

import java.util.Map;

/** Renders a code with zxing, centred, at least width x height pixels, into an ImageUnit. */
public class BarCodeConfig {
    /**
     * Built once in the constructor, so getImageUnit returns the same instance on every call.
     */
    private final ImageUnit img;

    /** Data the code cannot hold throws IllegalArgumentException. */
    public BarCodeConfig(String data, BarcodeFormat format, int width, int height, boolean rotation) {
        // The zxing format is looked up by the name of getBarCodeType(), so a type with no zxing
        // constant of that name makes valueOf throw IllegalArgumentException.
        Bitmap bitmap = bitmap(data, com.google.zxing.BarcodeFormat.valueOf(format.getBarCodeType().name()), width, height);
        if (rotation) bitmap = BitmapUtils.rotationBitmap(bitmap, 180);
        // Width and height come from the bitmap rather than the requested size, since zxing may
        // have made it larger.
        img = new ImageUnit(new Rect(0, 0, 0, 0), Align.CENTER, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    public ImageUnit getImageUnit() {
        return img;
    }

    /** The code drawn black on white; zxing widens it where its modules need more pixels. */
    public static Bitmap bitmap(String data, com.google.zxing.BarcodeFormat format, int width, int height) {
        BitMatrix matrix;
        try {
            // A WriterException from zxing is rethrown unchecked, keeping its message and cause.
            matrix = new MultiFormatWriter().encode(data, format, width, height, Map.of(EncodeHintType.MARGIN, 1));
        } catch (WriterException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return CodeUtil.toBitmap(matrix);
    }
}
