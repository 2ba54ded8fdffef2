/*
 * Plays a sine tone of a given frequency and duration through one static AudioTrack, writing the
 * samples on a new background thread. Repeating the last frequency and duration stops and reuses
 * the current track; a different pair tears down the track and thread first, so a new track is
 * built sized to the sample count.
 */
package br.com.alvonia.libdal.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioUtils {

    private static Thread mPlayThread;
    private static AudioTrack mAudioTrack;
    private static int mLastFreq;
    private static int mLastDuration;

    /**
     * The finally block clears both fields even if stop or interrupt throws, so the next Sound
     * call builds a fresh track.
     */
    private static void destroyThread() {
        try {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mPlayThread.interrupt();
                mAudioTrack = null;
                mPlayThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mPlayThread = null;
            mAudioTrack = null;
        }
    }

    public static void Sound(final int frequency, final int milliseconds) {

        // Same tone: the track is only stopped and kept for reuse.
        if (mLastFreq == frequency && mLastDuration == milliseconds) {
            if (mAudioTrack != null)
                mAudioTrack.stop();
        } else {
            destroyThread();
            mLastFreq = frequency;
            mLastDuration = milliseconds;
        }

        final int sampleRate = 16000;
        // At 16 kHz, 500 ms gives 8000 samples.
        final int numSamples = milliseconds * sampleRate / 1000;
        final double sample[] = new double[numSamples];
        final short[] buffer = new short[numSamples];

        for (int i = 0; i < numSamples; ++i) {
            // The period uses integer division, so 3000 Hz becomes 5 samples and actually sounds
            // at 3200 Hz; a frequency of 0 throws ArithmeticException.
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / frequency));
            buffer[i] = (short) (sample[i] * Short.MAX_VALUE);  // Higher amplitude increases volume
        }

        if (mAudioTrack == null)
            mAudioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, numSamples,
                    AudioTrack.MODE_STREAM);

        // The thread keeps this call's track: a Sound call with another tone clears the field while it plays.
        final AudioTrack track = mAudioTrack;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (track != null) {
                    int writeResult = track.write(buffer, 0, buffer.length);
                    BaseUtil.log("AudioUtils", "writeResult is " + writeResult);
                    // Playback starts only if the write accepted data.
                    if (writeResult > 0)
                        track.play();
                }
            }
        };
        mPlayThread = new Thread(runnable);
        mPlayThread.start();
    }
}
