/*
 * Cuts a bitmap into full-width strips 500 px tall from the top, the last holding the remainder: a
 * 1200 px image gives 500, 500 and 200. A bitmap of height 0 gives an empty list.
 */
package br.com.alvonia.easylayer.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Splits tall images into pieces the printer takes one job at a time. */
public class Image {
    /** Height in pixels of each piece but the last. */
    private static final int PIECE = 500;

    public static ArrayList<Bitmap> croppedImage(Bitmap bitmap) {
        ArrayList<Bitmap> pieces = new ArrayList<>();
        for (int top = 0; top < bitmap.getHeight(); top += PIECE) {
            pieces.add(Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), Math.min(PIECE, bitmap.getHeight() - top)));
        }
        return pieces;
    }
}
