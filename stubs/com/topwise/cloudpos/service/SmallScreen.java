// Stand-in for the Topwise small second screen (a device, not served): a plain device. It keeps the
// bitmap an app shows on it until the app gives the screen back, and its brightness (0 to 100).
package com.topwise.cloudpos.service;

import android.graphics.Bitmap;

import com.topwise.cloudpos.aidl.smallscreen.AidlSmallScreen;
import com.topwise.cloudpos.aidl.smallscreen.BitmapAlign;

public class SmallScreen extends AidlSmallScreen.Stub {
    private Bitmap shown;
    private int brightness = 100;

    /** What an app shows on the screen now, or null when the system has it. */
    public Bitmap shown() {
        return shown;
    }

    @Override
    public int displayBitmap(Bitmap bitmap, BitmapAlign align) {
        if (bitmap == null) return -1;
        // This stub ignores align and only keeps the bitmap for shown(), unlike the real screen,
        // which displays it.
        shown = bitmap;
        return 0;
    }

    @Override
    public int stopAppControl() {
        shown = null;
        return 0;
    }

    @Override
    public int setSmallScreenBrightness(int brightness) {
        if (brightness < 0 || brightness > 100) return -1;
        this.brightness = brightness;
        return 0;
    }

    @Override
    public int getSmallScreenBrightness() {
        return brightness;
    }
}
