/*
 * Replaces AudioTrack's native write of 16-bit samples and counts each write as one tone. The
 * frequency is estimated from upward zero crossings in the buffer, and the length from the sample
 * count and the track's sample rate. Each description goes into a static list that played()
 * exposes and reset clears between runs. The list is copy-on-write, so readers can iterate it
 * while writes happen.
 */
package com.fenvotec.sammiautopre;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the terminal's speaker, whose sound Robolectric does not play: Robolectric's
 * AudioTrack, which also takes 16-bit samples, and keeps each tone written to it (its frequency,
 * from the wave's periods, and its length), so that a run can show it. Registered in
 * robolectric.properties.
 */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
    private static final List<String> PLAYED = new CopyOnWriteArrayList<>();

    @RealObject
    private AudioTrack track;

    /** The tones played, as "HZ Hz for MS ms". */
    public static List<String> played() {
        return PLAYED;
    }

    @Implementation
    protected int native_write_short(short[] samples, int offset, int size, int format, boolean blocking) {
        int first = -1;
        int last = -1;
        int rises = 0;
        for (int i = offset + 1; i < offset + size; i++) {
            // Counts only steps from negative to non-negative; the first and last such rise bound
            // rises-1 whole periods.
            if (samples[i - 1] >= 0 || samples[i] < 0) continue;
            if (first < 0) first = i;
            last = i;
            rises++;
        }
        int rate = track.getSampleRate();
        // At 8000 Hz, 5 rises at samples 10 through 90 span 4 periods in 80 samples, giving 400
        // Hz; fewer than 2 rises give 0.
        long hz = rises < 2 ? 0 : Math.round((rises - 1) * (double) rate / (last - first));
        // 4000 samples at 8000 Hz give 500 ms; the long multiply keeps large sizes from
        // overflowing int.
        PLAYED.add(hz + " Hz for " + size * 1000L / rate + " ms");
        // Reports every sample as written, so the caller never waits or retries.
        return size;
    }

    @Resetter
    public static void reset() {
        ShadowAudioTrack.resetTest();
        PLAYED.clear();
    }
}
