/*
 * Declares the operations a caller uses on a contactless card: detecting NFC support, routing NFC
 * intents, connecting and closing, authenticating MIFARE Classic sectors, reading and writing
 * blocks, and querying card layout and state. In this document ContactlessModule implements it,
 * keeping the last discovered tag and passing each call to a MIFARE Classic or Ultralight wrapper.
 */
package br.com.alvonia.easylayer.contactless;

import android.app.PendingIntent;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

public interface ContactlessAccess {

    boolean isContactlessExist();

    void connect (final int timeout) throws IOException;
    void close() throws IOException;

    boolean authenticateSectorWithKeyA(int sectorIndex, byte[] key) throws IOException;
    boolean authenticateSectorWithKeyB(int sectorIndex, byte[] key) throws IOException;

    byte[] readBlock(final int block);
    void writeBlock(final int block, final byte[] data) throws IOException;

    void intentReceived(Intent intent);
    void enableForegroundDispatch (final PendingIntent pendingIntent, final ArrayList<String> mTechLists, ArrayList<String> mTypeLists);
    void disableForegroundDispatch();

    String typeCard();
    int blockToSector(int block);
    int sectorToBlock(int sector);
    String getType();
    long numberCardId();
    int getMaxTransceiveLength();
    int getSize();
    int getSectorCount();
    int getBlockCount();
    int getTimeout();
    int getBlockCountInSector(int sector);
    boolean isConnected();
}
