// Stand-in for a part of the Android host that Robolectric leaves out: its Paint gives the integer
// font metrics (FontMetricsInt) but not the float ones, so getFontSpacing() is 0 and text laid
// out by line spacing has no height. This gives the float form the same metrics.
package com.fenvotec.sammiautopre;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@Implements(Paint.class)
public class ShadowFontPaint extends ShadowPaint {
    /**
     * Reads the integer metrics into a scratch FontMetricsInt and copies each field into the float
     * form, returning the integer call's value as the spacing. A null metrics only returns the
     * spacing, so getFontSpacing now matches the integer metrics instead of 0.
     */
    @Implementation
    protected static float nGetFontMetrics(long paint, Paint.FontMetrics metrics, boolean useLocale) {
        Paint.FontMetricsInt whole = new Paint.FontMetricsInt();
        float spacing = nGetFontMetricsInt(paint, whole);
        if (metrics != null) {
            metrics.top = whole.top;
            metrics.ascent = whole.ascent;
            metrics.descent = whole.descent;
            metrics.bottom = whole.bottom;
            metrics.leading = whole.leading;
        }
        return spacing;
    }
}
