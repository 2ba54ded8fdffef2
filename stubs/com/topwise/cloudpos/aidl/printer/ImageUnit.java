// Stand-in for the Topwise print template's image item (a device service, not served): plain, the
// constructors its callers use.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ImageUnit {
    private final Rect margin;
    private final Align align;
    private final Bitmap image;
    private final int width;
    private final int height;

    public ImageUnit(Rect margin, Align align, Bitmap image, int width, int height) {
        this.margin = margin;
        this.align = align;
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public ImageUnit(Rect margin, Bitmap image, int width, int height) {
        this(margin, Align.LEFT, image, width, height);
    }
}
