/*
 * Wraps Android's MifareUltralight technology for one tag. getInstance is the only way to build
 * it, and it yields null unless the device manufacturer matches the checked name. Unlike the
 * Classic wrapper it never closes the connection itself: after connect, any number of page reads
 * and writes may follow until close is called.
 */
package br.com.alvonia.easylayer.contactless;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.util.Log;

import java.io.IOException;

public class MifareUltralightCard {
    private static final String TAG = "MifareUltralightCard";

    private Tag tag;
    private MifareUltralight ultralight;

    private MifareUltralightCard(Tag tag) {
        this.tag = tag;
        ultralight = MifareUltralight.get(tag);
    }

    /**
     * Returns null on non-Alvonia hardware.
     */
    public static MifareUltralightCard getInstance(Tag tag) {
        return ((android.os.Build.MANUFACTURER).equalsIgnoreCase("Alvonia")) ? new MifareUltralightCard(tag) : null;
    }

    /**
     * The timeout is in milliseconds, and Android resets it on close, so it is applied on every
     * connect.
     */
    public void connect(final int timeout) throws IOException {
        ultralight.setTimeout(timeout);
        ultralight.connect();
    }

    public void close() throws IOException {
        ultralight.close();
    }

    /**
     * Writes exactly one 4-byte page. The connection stays open. Errors are logged and thrown.
     */
    public void writePage(int pageOffset, byte[] data) throws IOException {
        try {
            ultralight.writePage(pageOffset, data);
        } catch (IOException e) {
            Log.e(TAG, "IOException while writing MifareUltralight...", e);
            throw e;
        }
    }

    /**
     * readPages returns four consecutive 4-byte pages (16 bytes) starting at the offset, so offset
     * 4 yields pages 4 to 7. An I/O error is logged and null is returned instead of an exception.
     */
    public byte[] readPage(int pageOffset) {
        byte[] payload = null;

        try {
            payload = ultralight.readPages(pageOffset);
        } catch (IOException e) {
            Log.e(TAG, "IOException while reading MifareUltralight message...", e);
        }

        return payload;
    }

    /**
     * Translates Android's type code into a label; TYPE_UNKNOWN and any unlisted code both give
     * "Unknown".
     */
    public String getType() {
        String sType;

        switch (ultralight.getType()) {
            case MifareUltralight.TYPE_ULTRALIGHT:
                sType = "Ultralight";
                break;
            case MifareUltralight.TYPE_ULTRALIGHT_C:
                sType = "Ultralight C";
                break;
            case MifareUltralight.TYPE_UNKNOWN:
            default:
                sType = "Unknown";
                break;
        }

        return sType;
    }

    public int getTimeout() {
        return ultralight.getTimeout();
    }

    public int getMaxTransceiveLength() {
        return ultralight.getMaxTransceiveLength();
    }

    public boolean isConnected() {
        return ultralight.isConnected();
    }

}
