// Stand-in for the Topwise small-screen bitmap alignment (a device service, not served).
package com.topwise.cloudpos.aidl.smallscreen;

public enum BitmapAlign {
    BITMAP_ALIGN_CENTER
}
