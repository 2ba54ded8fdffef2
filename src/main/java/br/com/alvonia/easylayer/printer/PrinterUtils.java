/*
 * Thresholds images to pure black and white for the thermal printer.
 */
package br.com.alvonia.easylayer.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/** Image helpers for the thermal printer, which prints each dot black or not at all. */
public class PrinterUtils {

    public PrinterUtils(Context context) {
    }

    /**
     * A black-and-white copy: a pixel whose brightness (0 black to 1 white, transparency counting
     * as white paper) is below the threshold turns black, the others white.
     */
    public Bitmap toMonochromatic(Bitmap bitmap, double threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            double alpha = Color.alpha(p) / 255.0;
            // Luma weights 0.299, 0.587 and 0.114, scaled to 0..1. A half-transparent mid-grey
            // (alpha 0.5, light 0.5) blends to 0.5*0.5+0.5 = 0.75 against white paper and turns
            // white under a threshold of 0.5. A fully transparent pixel always counts as 1, so it
            // turns white unless the threshold is above 1.
            double light = (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p)) / 255;
            pixels[i] = alpha * light + (1 - alpha) < threshold ? Color.BLACK : Color.WHITE;
        }
        // Builds a new bitmap, leaving the source untouched.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
