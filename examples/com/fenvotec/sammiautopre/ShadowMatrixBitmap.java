// Stand-in for a part of the Android host that Robolectric leaves out: Robolectric's legacy Bitmap
// (named in robolectric.properties), but a bitmap made from part of another through a matrix gets
// its pixels, as on Android, where Robolectric's leaves a scaled one with none: the part is drawn
// through the matrix with java.awt, smoothed when filter is set.
package com.fenvotec.sammiautopre;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

@Implements(Bitmap.class)
public class ShadowMatrixBitmap extends ShadowLegacyBitmap {
    /**
     * Copies the width by height region at x,y into an AWT image and maps that rectangle through
     * the matrix to size the result. It then draws through the same transform, shifted by the
     * mapped bounds' top-left so nothing lands at negative coordinates. A 2x scale of a 10 by 20
     * part gives 20 by 40. A 90-degree rotation gives 20 by 10 with left at -20, undone by the
     * translate. A null matrix is the identity and copies the part unchanged.
     */
    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        if (m == null) m = new Matrix();
        BufferedImage from = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, x, y, width, height);
        from.setRGB(0, 0, width, height, pixels, 0, width);

        RectF bounds = new RectF();
        m.mapRect(bounds, new RectF(0, 0, width, height));
        int newWidth = Math.round(bounds.width());
        int newHeight = Math.round(bounds.height());
        float[] v = new float[9];
        m.getValues(v);
        BufferedImage to = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = to.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, filter
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.translate(-bounds.left, -bounds.top);
        // Android's matrix is row-major [scaleX skewX transX; skewY scaleY transY], while
        // AffineTransform takes m00 m10 m01 m11 m02 m12, hence the two skews in swapped order.
        g.drawImage(from, new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]), null);
        g.dispose();

        // Keeps the source's config; AWT returns ARGB ints, the form setPixels expects.
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        pixels = to.getRGB(0, 0, newWidth, newHeight, null, 0, newWidth);
        result.setPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
        return result;
    }
}
