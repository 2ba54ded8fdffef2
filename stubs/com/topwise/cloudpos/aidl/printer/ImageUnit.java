// Stand-in for the Topwise print template's image unit (a device service, not served): plain, the
// members its callers use. The bitmap prints at width x height pixels, placed by the alignment,
// rect.left pixels in.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ImageUnit {
    final Rect rect;
    final Bitmap bitmap;
    final int width;
    final int height;
    Align align = Align.LEFT;

    public ImageUnit(Rect rect, Bitmap bitmap, int width, int height) {
        this.rect = rect;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public ImageUnit(Rect rect, Align align, Bitmap bitmap, int width, int height) {
        this(rect, bitmap, width, height);
        this.align = align;
    }

    public void setAlign(Align align) {
        this.align = align;
    }
}
