// Stand-in for the Topwise print template (a device service, not served): plain, the members its
// callers use; the page it renders comes with the printer.
package com.topwise.cloudpos.aidl.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

public class PrintTemplate {
    private static final PrintTemplate INSTANCE = new PrintTemplate();

    public static PrintTemplate getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Typeface typeface) {
    }

    public void add(TextUnit unit) {
    }

    public void add(ImageUnit unit) {
    }

    public void clear() {
    }

    public Bitmap getPrintBitmap() {
        return null;
    }
}
