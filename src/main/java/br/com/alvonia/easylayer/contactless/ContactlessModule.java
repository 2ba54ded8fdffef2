/*
 * Puts the two card wrappers behind one API and chooses between them by the technologies the
 * current tag reports. intentReceived stores the tag from each NFC discovery intent and builds the
 * matching wrapper. Every later call checks that tag's type again through typeCard and forwards to
 * the wrapper of that type, so intentReceived must run before any card call. A typical order is
 * intentReceived, then connect, then, for MIFARE Classic, authenticating a sector before reading
 * or writing. Queries such as getSize or readBlock return zero or null when the tag is not a type
 * they handle.
 */
package br.com.alvonia.easylayer.contactless;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class ContactlessModule implements ContactlessAccess{

    private Context context;
    private Activity activity;
    private NfcAdapter nfcAdapter;

    private Tag tag;
    private Converter converter = new Converter();

    private MifareClassicCard mifareClassicCard;
    private MifareUltralightCard mifareUltralightCard;

    /**
     * Stores the context, activity and adapter only when the device manufacturer matches the name
     * checked; otherwise all three stay null and isContactlessExist reports false.
     */
    public ContactlessModule(Context context, Activity activity, NfcAdapter nfcAdapter) {
        if ((android.os.Build.MANUFACTURER).equalsIgnoreCase("Alvonia")){
            this.context = context;
            this.activity = activity;
            this.nfcAdapter = nfcAdapter;
        }
    }

    public boolean isContactlessExist(){
        return (nfcAdapter != null) ? true : false;
    }

    /**
     * Passes the timeout to the wrapper chosen by typeCard, which applies it before opening the
     * connection.
     */
    public void connect(final int timeout) throws IOException {

        if (typeCard().equals(MifareClassic.class.getName()))
            mifareClassicCard.connect(timeout);

        if (typeCard().equals(MifareUltralight.class.getName()))
            mifareUltralightCard.connect(timeout);
    }

    public void close() throws IOException {

        if (typeCard().equals(MifareClassic.class.getName()))
            mifareClassicCard.close();

        if (typeCard().equals(MifareUltralight.class.getName()))
            mifareUltralightCard.close();
    }

    /**
     * Only MIFARE Classic uses sector keys; for any other tag type this shows a "Not Supported"
     * toast and returns false without touching the card.
     */
    public boolean authenticateSectorWithKeyA(int sectorIndex, byte[] key) throws IOException {
        boolean retorno = false;

        if (typeCard().equals(MifareClassic.class.getName()))
            retorno = mifareClassicCard.authenticateSectorWithKeyA(sectorIndex, key);
        else
            Toast.makeText(context, "Not Supported", Toast.LENGTH_SHORT).show();

        return retorno;
    }

    public boolean authenticateSectorWithKeyB(int sectorIndex, byte[] key) throws IOException {
        boolean retorno = false;

        if (typeCard().equals(MifareClassic.class.getName()))
            retorno = mifareClassicCard.authenticateSectorWithKeyB(sectorIndex, key);
        else
            Toast.makeText(context, "Not Supported", Toast.LENGTH_SHORT).show();

        return retorno;
    }

    /**
     * For Ultralight the block number is used as a page offset and the result is the four pages
     * starting there (16 bytes); for Classic it is one 16-byte block, after which the Classic
     * wrapper closes the connection. Both wrappers return null when the read fails.
     */
    public byte[] readBlock(final int block) {
        byte[] retBuff = null;

        if (typeCard().equals(MifareClassic.class.getName()))
            retBuff = mifareClassicCard.readBlock(block);

        if (typeCard().equals(MifareUltralight.class.getName()))
            retBuff = mifareUltralightCard.readPage(block);

        return retBuff;
    }

    /**
     * The Classic wrapper closes the card after a write; the Ultralight one keeps it open. Write
     * errors are thrown.
     */
    public void writeBlock(final int block, byte[] data) throws IOException {

        if (typeCard().equals(MifareClassic.class.getName()))
            mifareClassicCard.writeBlock(block, data);

        if (typeCard().equals(MifareUltralight.class.getName()))
            mifareUltralightCard.writePage(block, data);
    }

    public void intentReceived(Intent intent) {
        String action = intent.getAction();

        Log.d("ContactlessModule", "intentReceived: action-> " + action);
        // Intents whose action is not a tag, tech or NDEF discovery are ignored; for a matching
        // one the stored tag is replaced, so every later call works on the newest card.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
            || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
            || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Log.d("ContactlessModule", ">>>>> " + tag.toString());

            // Only the wrapper matching the new tag is rebuilt. The other keeps its old value, and
            // getInstance returns null off Alvonia hardware.
            if (MifareClassic.class.getName().equals(typeCard()) || android.nfc.tech.NfcA.class.getName().equals(typeCard()))
                mifareClassicCard = MifareClassicCard.getInstance(tag);

            if (MifareUltralight.class.getName().equals(typeCard()))
                mifareUltralightCard = MifareUltralightCard.getInstance(tag);
        }
    }

    /**
     * Sends discovered tags to the given PendingIntent while the activity is in the foreground,
     * with null filters and tech lists passed to the adapter; Android expects this while the
     * activity is resumed, paired with disableForegroundDispatch before it pauses.
     */
    public void enableForegroundDispatch (final PendingIntent pendingIntent, final ArrayList<String> mTechLists, ArrayList<String> mTypeLists) {
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    public void disableForegroundDispatch() {
        nfcAdapter.disableForegroundDispatch(activity);
    }

    /**
     * Walks the tag's technology list and returns the class name of the last MIFARE Classic or
     * Ultralight entry, or null if it has neither. Example: a list of NfcA, MifareClassic and
     * NdefFormatable yields the MifareClassic name. Each dispatching method calls this again, so
     * the answer follows the tag stored by the latest intentReceived.
     */
    public String typeCard() {
        String type = null;

        for (String tech: tag.getTechList()) {
            if (tech.equals(MifareClassic.class.getName()))
                type = MifareClassic.class.getName();

            if (tech.equals(MifareUltralight.class.getName()))
                type = MifareUltralight.class.getName();
        }

        return type;
    }

    /**
     * Forwards without a type check, so it relies on the Classic wrapper built for the current
     * tag; the mapping follows MifareClassic's sector layout.
     */
    public int blockToSector(int block) {
        return mifareClassicCard.blockToSector(block);
    }

    public int sectorToBlock(int sector) {
        return mifareClassicCard.sectorToBlock(sector);
    }

    public String getType() {
        String retorno = null;

        if (typeCard().equals(MifareClassic.class.getName()) || typeCard().equals(android.nfc.tech.NfcA.class.getName()))
            retorno = mifareClassicCard.getType();

        if (typeCard().equals(MifareUltralight.class.getName()))
            retorno = mifareUltralightCard.getType();

        return retorno;
    }

    /**
     * The ID comes from the stored tag itself, so it is available even when no connection is open.
     */
    public long numberCardId() {
        return converter.toDec(tag.getId());
    }

    /**
     * Only the Ultralight wrapper is asked for this limit; a MIFARE Classic tag yields zero.
     */
    public int getMaxTransceiveLength() {
        int retorno = 0;

        if (typeCard().equals(MifareUltralight.class.getName()) || typeCard().equals(android.nfc.tech.NfcA.class.getName()))
            retorno = mifareUltralightCard.getMaxTransceiveLength();

        return retorno;
    }

    public int getSize() {
        int retorno = 0;

        if (typeCard().equals(MifareClassic.class.getName()) || typeCard().equals(android.nfc.tech.NfcA.class.getName()))
            retorno = mifareClassicCard.getSize();

        return retorno;
    }

    public int getSectorCount() {
        int retorno = 0;

        if (typeCard().equals(MifareClassic.class.getName()) || typeCard().equals(android.nfc.tech.NfcA.class.getName()))
            retorno = mifareClassicCard.getSectorCount();

        return retorno;
    }

    public int getBlockCount() {
        int retorno = 0;

        if (typeCard().equals(MifareClassic.class.getName()) || typeCard().equals(android.nfc.tech.NfcA.class.getName()))

            retorno = mifareClassicCard.getBlockCount();

        return retorno;
    }

    /**
     * After connect this is the value that was passed to it, read back from whichever wrapper
     * matches the tag.
     */
    public int getTimeout() {
        int mTimeout = 0;

        if (typeCard().equals(MifareClassic.class.getName()) || typeCard().equals(android.nfc.tech.NfcA.class.getName()))
            mTimeout = mifareClassicCard.getTimeout();

        if (typeCard().equals(MifareUltralight.class.getName()))
            mTimeout = mifareUltralightCard.getTimeout();

        return mTimeout;
    }

    public int getBlockCountInSector(int sector) {
        int retorno = 0;

        if (typeCard().equals(MifareClassic.class.getName()) || typeCard().equals(android.nfc.tech.NfcA.class.getName()))
            retorno = mifareClassicCard.getBlockCountInSector(sector);

        return retorno;
    }

    /**
     * After a Classic read or write this reports false, because that wrapper closes the connection
     * when the operation ends.
     */
    public boolean isConnected() {
        boolean retorno = false;

        if (typeCard().equals(MifareClassic.class.getName()) || typeCard().equals(android.nfc.tech.NfcA.class.getName()))
            retorno = mifareClassicCard.isConnected();

        if (typeCard().equals(MifareUltralight.class.getName()))
            retorno = mifareUltralightCard.isConnected();

        return retorno;
    }
}
