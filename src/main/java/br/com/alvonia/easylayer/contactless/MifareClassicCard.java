/*
 * Wraps Android's MifareClassic technology for one tag and adds connection handling around reads
 * and writes. Instances come only from getInstance, which builds the wrapper only on devices whose
 * manufacturer matches the name checked. Callers connect with a timeout, authenticate the sector,
 * then read or write. Both readBlock and writeBlock close the connection when they finish, so each
 * further operation needs a new connect and, for protected sectors, a new authentication.
 */
package br.com.alvonia.easylayer.contactless;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.util.Log;

import java.io.IOException;

public class MifareClassicCard {
    private MifareClassic mifareClassic;

    private MifareClassicCard(final Tag tag) {
        mifareClassic = MifareClassic.get(tag);
    }

    /**
     * Returns null on non-Alvonia hardware, so callers must check for null.
     */
    public static MifareClassicCard getInstance(Tag tag) {
        return ((android.os.Build.MANUFACTURER).equalsIgnoreCase("Alvonia")) ? new MifareClassicCard(tag) : null;
    }

    /**
     * The timeout is in milliseconds, and Android resets it to the default on close, so it is set
     * again on every connect.
     */
    public void connect(final int timeout) throws IOException {
        mifareClassic.setTimeout(timeout);
        mifareClassic.connect();
    }

    public void close() throws IOException {
        mifareClassic.close();
    }

    public boolean authenticateSectorWithKeyA(int sectorIndex, byte[] key) throws IOException {
        return mifareClassic.authenticateSectorWithKeyA(sectorIndex, key);
    }

    public boolean authenticateSectorWithKeyB(int sectorIndex, byte[] key) throws IOException {
        return mifareClassic.authenticateSectorWithKeyB(sectorIndex, key);
    }

    /**
     * Returns the 16-byte block, or null when the read throws; the finally block closes an open
     * connection in both cases, so the next read needs connect again.
     */
    public byte[] readBlock(final int block) {
        byte[] blockData = null;
        try {
            blockData = mifareClassic.readBlock(block);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (mifareClassic.isConnected()) {
                try {
                    mifareClassic.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return blockData;
    }

    public void writeBlock(final int block, final byte[] data) throws IOException {

        try {
            // When not connected (a read closes the card), the write fails as an I/O error.
            if (mifareClassic.isConnected()) {
            mifareClassic.writeBlock(block, data);
            Log.d("WriteMifareClassic", "Write Success");
            } else {
                throw new IOException("Not connected");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("WriteMifareClassic", "Write Error" + e.getMessage());
            throw e;
        } finally {
            if (mifareClassic.isConnected()) {
            mifareClassic.close();
            }
        }
    }

    public int blockToSector(int block) {
        return mifareClassic.blockToSector(block);
    }

    public int sectorToBlock(int sector) {
        return mifareClassic.sectorToBlock(sector);
    }

    public int getBlockCount() {
        return mifareClassic.getBlockCount();
    }

    public int getSectorCount() {
        return mifareClassic.getSectorCount();
    }

    public int getBlockCountInSector(int sector) {
        return mifareClassic.getBlockCountInSector(sector);
    }

    public int getSize() {
        return mifareClassic.getSize();
    }

    /**
     * Maps only TYPE_CLASSIC to "Classic"; Plus, Pro and unknown types all report "Unknown!".
     */
    public String getType() {
        int storedType = mifareClassic.getType();
        if(storedType != MifareClassic.TYPE_CLASSIC ){
            return "Unknown!";
        }
        else{
            return "Classic";
        }
    }

    public int getTimeout() {
        return mifareClassic.getTimeout();
    }

    public boolean isConnected() {
        return mifareClassic.isConnected();
    }
}
