// Stand-in for a MIFARE card in the field of the device's NFC controller (the NFC service behind
// android.nfc's hidden INfcTag binder, which Tag, MifareClassic and MifareUltralight call; Robolectric
// has no MIFARE shadows): plain. The card's memory is kept here: a MIFARE Classic 1K (16 sectors of
// 4 blocks of 16 bytes; the last block of each sector, its trailer, holds key A, the access bits and
// key B) or a MIFARE Ultralight (16 pages of 4 bytes, the first two the serial number). A Classic
// block is read or written only in the sector last authenticated, with its trailer's key A or key B;
// a wrong key, a new connection or a reconnect ends the authentication.
package nfc;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlainMifare extends INfcTag.Stub {
    /** Key A and key B of a new card (transport keys). */
    public static final byte[] TRANSPORT_KEY = {-1, -1, -1, -1, -1, -1};
    private static final int HANDLE = 1;
    private static final int DEFAULT_TIMEOUT = 618;

    private final int technology;
    private final byte[] uid;
    private final byte[][] memory;
    private final Map<Integer, Integer> timeouts = new HashMap<>();
    private int authenticated = -1;

    private PlainMifare(int technology, byte[] uid, int units, int unitSize) {
        this.technology = technology;
        this.uid = uid.clone();
        memory = new byte[units][unitSize];
    }

    /** A new MIFARE Classic 1K with a 4-byte UID: blocks empty, every sector under the transport keys. */
    public static PlainMifare classic(byte[] uid) {
        PlainMifare card = new PlainMifare(TagTechnology.MIFARE_CLASSIC, uid, 64, 16);
        // Block 0 byte 4, the UID check byte on a real card, stays zero.
        System.arraycopy(uid, 0, card.memory[0], 0, 4);
        for (int trailer = 3; trailer < 64; trailer += 4) {
            System.arraycopy(TRANSPORT_KEY, 0, card.memory[trailer], 0, 6);
            System.arraycopy(new byte[]{-1, 7, -128, 105}, 0, card.memory[trailer], 6, 4);
            System.arraycopy(TRANSPORT_KEY, 0, card.memory[trailer], 10, 6);
        }
        return card;
    }

    /** A new MIFARE Ultralight with a 7-byte UID (NXP's, starting with 04). */
    public static PlainMifare ultralight(byte[] uid) {
        PlainMifare card = new PlainMifare(TagTechnology.MIFARE_ULTRALIGHT, uid, 16, 4);
        // The check bytes stay zero here, unlike a real card, which keeps BCC0 in page 0 byte 3
        // and BCC1 in page 2 byte 0.
        System.arraycopy(uid, 0, card.memory[0], 0, 3);
        System.arraycopy(uid, 3, card.memory[1], 0, 4);
        return card;
    }

    /** What the NFC service delivers when the card enters the field: its Tag (NFC-A and its MIFARE type). */
    public Intent intent() {
        boolean classic = technology == TagTechnology.MIFARE_CLASSIC;
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) (classic ? 0x08 : 0x00));
        nfcA.putByteArray("atqa", classic ? new byte[]{4, 0} : new byte[]{0x44, 0});
        Tag tag = new Tag(uid, new int[]{TagTechnology.NFC_A, technology}, new Bundle[]{nfcA, new Bundle()}, HANDLE, 0, this);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, uid);
    }

    @Override
    public synchronized TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        byte[] answer = technology == TagTechnology.MIFARE_CLASSIC ? classicCommand(data) : ultralightCommand(data);
        return new TransceiveResult(answer == null ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_SUCCESS, answer);
    }

    /** Authentication (60/61 with key A/B), read (30) and write (A0) of a block; null when refused. */
    private byte[] classicCommand(byte[] data) {
        int block = data.length > 1 ? data[1] & 0xFF : memory.length;
        if (block >= memory.length) return null;
        int sector = block / 4;
        switch (data[0]) {
            case 0x60:
            case 0x61:
                byte[] trailer = memory[sector * 4 + 3];
                int at = data[0] == 0x60 ? 0 : 10;
                boolean right = data.length == 12 && Arrays.equals(Arrays.copyOfRange(trailer, at, at + 6), Arrays.copyOfRange(data, 6, 12));
                authenticated = right ? sector : -1;
                return right ? new byte[0] : null;
            case 0x30:
                // Reading a trailer returns key A as stored, and the access bits are never
                // checked; a real card always reads key A back as zeros and enforces those bits.
                return sector == authenticated ? memory[block].clone() : null;
            case (byte) 0xA0:
                if (sector != authenticated || data.length != 18) return null;
                memory[block] = Arrays.copyOfRange(data, 2, 18);
                return new byte[0];
            default:
                return null;
        }
    }

    /** Read (30: four pages from the one asked, wrapping) and write (A2: one page); null when refused. */
    private byte[] ultralightCommand(byte[] data) {
        int page = data.length > 1 ? data[1] & 0xFF : memory.length;
        if (page >= memory.length) return null;
        if (data[0] == 0x30) {
            byte[] pages = new byte[16];
            for (int i = 0; i < 4; i++) System.arraycopy(memory[(page + i) % memory.length], 0, pages, i * 4, 4);
            return pages;
        }
        if (data[0] != (byte) 0xA2 || data.length != 6 || page < 2) return null;
        // Pages 2 and 3 are overwritten whole and lock bits are never checked; a real Ultralight
        // ORs written bits into its lock bytes and its one-time-programmable page 3.
        memory[page] = Arrays.copyOfRange(data, 2, 6);
        return new byte[0];
    }

    @Override
    public synchronized int connect(int handle, int technology) {
        authenticated = -1;
        return technology == TagTechnology.NFC_A || technology == this.technology ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public synchronized int reconnect(int handle) {
        authenticated = -1;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[]{TagTechnology.NFC_A, technology};
    }

    @Override
    public boolean isPresent(int handle) {
        // Always true here, since the card never leaves the field; the real service reports false
        // once it does.
        return true;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public synchronized int setTimeout(int technology, int timeout) {
        timeouts.put(technology, timeout);
        return ErrorCodes.SUCCESS;
    }

    @Override
    public synchronized int getTimeout(int technology) {
        return timeouts.getOrDefault(technology, DEFAULT_TIMEOUT);
    }

    @Override
    public synchronized void resetTimeouts() {
        timeouts.clear();
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    // No NDEF on these cards.
    @Override
    public boolean isNdef(int handle) {
        return false;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return null;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage message) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return false;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public Tag rediscover(int handle) {
        return null;
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }
}
