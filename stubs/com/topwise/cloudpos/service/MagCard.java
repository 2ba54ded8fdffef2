// Stand-in for the Topwise magnetic stripe reader (a device, not served): a plain device. When the
// run swipes a card (swipe), it sends the tracks read, as the device does, in the broadcast ACTION:
// the byte array EXTRA holds 2, 0, the three track lengths, then the tracks, each framed by its
// start sentinel (% for track 1, ; for tracks 2 and 3) and the end sentinel ?. A track the card
// lacks has length 0.
package com.topwise.cloudpos.service;

import android.content.Context;
import android.content.Intent;

import com.topwise.cloudpos.aidl.magcard.AidlMagCard;

import java.io.ByteArrayOutputStream;

public class MagCard extends AidlMagCard.Stub {
    public static final String ACTION = "com.tpos.cardinfo.callback";
    public static final String EXTRA = "cardInfo";

    private final Context context;

    MagCard(Context context) {
        this.context = context;
    }

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public boolean close() {
        return true;
    }

    /** The card's tracks as written on it, without sentinels; "" for a track it lacks. */
    public void swipe(String track1, String track2, String track3) {
        String[] tracks = {frame('%', track1), frame(';', track2), frame(';', track3)};
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(2);
        info.write(0);
        for (String track : tracks) info.write(track.length());
        for (String track : tracks) info.writeBytes(track.getBytes());
        context.sendBroadcast(new Intent(ACTION).putExtra(EXTRA, info.toByteArray()));
    }

    private static String frame(char start, String track) {
        return track.isEmpty() ? "" : start + track + "?";
    }
}
