package br.com.alvonia.easylayer.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import br.com.alvonia.easylayer.printer.BarcodeFormat;

import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.topwise.cloudpos.aidl.printer.Align;
import com.topwise.cloudpos.aidl.printer.ImageUnit;

import java.util.Map;

/** Renders a code with zxing, centred, at least width x height pixels, into an ImageUnit. */
public class BarCodeConfig {
    private final ImageUnit img;

    /** Data the code cannot hold throws IllegalArgumentException. */
    public BarCodeConfig(String data, BarcodeFormat format, int width, int height, boolean rotation) {
        Bitmap bitmap = bitmap(data, com.google.zxing.BarcodeFormat.valueOf(format.getBarCodeType().name()), width, height);
        if (rotation) bitmap = BitmapUtils.rotationBitmap(bitmap, 180);
        img = new ImageUnit(new Rect(0, 0, 0, 0), Align.CENTER, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    public ImageUnit getImageUnit() {
        return img;
    }

    /** The code drawn black on white; zxing widens it where its modules need more pixels. */
    public static Bitmap bitmap(String data, com.google.zxing.BarcodeFormat format, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(data, format, width, height, Map.of(EncodeHintType.MARGIN, 1));
        } catch (WriterException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
