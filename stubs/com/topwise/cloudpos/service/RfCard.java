// Stand-in for the Topwise contactless reader (a device, not served): a plain device. The run holds
// cards to it (tap) and takes them away (remove); with more than one in the field it reports
// several cards (type 0xFF). A MIFARE Classic block is read or written only after its sector was
// authenticated with the card's key; an Ultralight reads four pages at once and writes one. The
// secure processor asks it for the MIFARE type and the Ultralight signature (ShellMonitor).
package com.topwise.cloudpos.service;

import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RfCard extends AidlRFCard.Stub {
    /** Result code of a card operation that failed (no card, not authenticated, bad block or format). */
    public static final int ERROR = -1;
    /** Result code the secure processor gives when several cards are in the field. */
    static final byte SEVERAL_CARDS = -109;

    private final List<Card> field = new CopyOnWriteArrayList<>();
    private boolean open;
    private int sector = -1;

    public void tap(Card card) {
        field.add(card);
    }

    public void remove() {
        field.clear();
        sector = -1;
    }

    private Card card() {
        return field.size() == 1 ? field.get(0) : null;
    }

    @Override
    public boolean open() {
        open = true;
        return true;
    }

    @Override
    public boolean close() {
        open = false;
        sector = -1;
        return true;
    }

    @Override
    public boolean isExist() {
        return open && !field.isEmpty();
    }

    @Override
    public int getCardType() {
        return field.size() > 1 ? 0xFF : field.isEmpty() ? 0 : field.get(0).type;
    }

    /** The UID followed by the SAK. */
    @Override
    public byte[] getUID() {
        return card() == null ? null : card().uidAndSak();
    }

    @Override
    public byte[] getATQA() {
        return card() == null ? null : card().atqa;
    }

    @Override
    public byte[] reset(int cardType) {
        Card card = card();
        sector = -1;
        return card == null || card.type != cardType ? null : card.resetAnswer();
    }

    @Override
    public byte[] apduComm(byte[] apdu) {
        return card() == null ? null : card().exchange(apdu);
    }

    /** Key type 0 is key A, 1 key B; uid is the last four bytes of the card's UID. */
    @Override
    public int auth(byte keyType, byte block, byte[] key, byte[] uid) {
        Card card = card();
        if (card == null || uid == null || !Arrays.equals(uid, Arrays.copyOfRange(card.uid, card.uid.length - 4, card.uid.length))
                || !Arrays.equals(key, keyType == 0 ? card.keyA : card.keyB)) {
            return ERROR;
        }
        sector = sector(block & 0xFF);
        return 0;
    }

    private static int sector(int block) {
        return block < 128 ? block / 4 : 32 + (block - 128) / 16;
    }

    /** Where block starts in the card's memory, or -1 when it may not be reached now. */
    private int offset(Card card, int block, boolean write) {
        if (card == null) return -1;
        if (card.classic()) {
            boolean allowed = sector(block) == sector && !(write && block == 0);
            return allowed && block * 16 < card.memory.length ? block * 16 : -1;
        }
        return !(write && block < 2) && block * 4 < card.memory.length ? block * 4 : -1;
    }

    @Override
    public int readBlock(byte block, byte[] data) {
        Card card = card();
        int at = offset(card, block & 0xFF, false);
        if (at < 0) return ERROR;
        for (int i = 0; i < 16; i++) data[i] = card.memory[(at + i) % card.memory.length];
        return 0;
    }

    @Override
    public int writeBlock(byte block, byte[] data) {
        Card card = card();
        int at = offset(card, block & 0xFF, true);
        if (at < 0) return ERROR;
        System.arraycopy(data, 0, card.memory, at, Math.min(data.length, card.classic() ? 16 : 4));
        return 0;
    }

    @Override
    public int addValue(byte block, byte[] amount) {
        return value(block, amount, 1);
    }

    @Override
    public int reduceValue(byte block, byte[] amount) {
        return value(block, amount, -1);
    }

    /** Adds sign * amount (4 bytes, least significant first) to a value block: value, ~value, value, address. */
    private int value(byte block, byte[] amount, int sign) {
        Card card = card();
        int at = offset(card, block & 0xFF, true);
        if (at < 0 || !card.classic()) return ERROR;
        int value = little(card.memory, at);
        if (~value != little(card.memory, at + 4) || value != little(card.memory, at + 8)) return ERROR;
        value += sign * little(amount, 0);
        for (int i = 0; i < 4; i++) {
            card.memory[at + i] = card.memory[at + 8 + i] = (byte) (value >> 8 * i);
            card.memory[at + 4 + i] = (byte) (~value >> 8 * i);
        }
        return 0;
    }

    private static int little(byte[] bytes, int at) {
        return bytes[at] & 0xFF | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | bytes[at + 3] << 24;
    }

    /** The secure processor's MIFARE type reply: 0 1K, 1 4K, 2 Ultralight, 3 Ultralight C, 6 DESFire; 'A'/'B' other cards. */
    byte[] mifareType() {
        if (field.size() > 1) return new byte[] {SEVERAL_CARDS};
        Card card = card();
        if (card == null) return new byte[] {ERROR};
        int type = card.type == 0x20 || card.type == 0x82 ? 0 : card.type == 0x40 || card.type == 0x83 ? 1
                : card.type == 0x50 ? 2 : card.type == 0x51 ? 3 : card.type == 0x70 ? 6 : card.type == 2 ? 'B' : 'A';
        return new byte[] {0, (byte) type};
    }

    /** The secure processor's READ_SIG reply. */
    byte[] signature() {
        Card card = card();
        return card == null || card.signature == null ? new byte[] {ERROR} : ShellMonitor.ok(card.signature);
    }
}
