// Stand-in for a card held to the Topwise readers (a device, not served): plain. The run makes the
// card and presents it (RfCard.tap, IcCard.insert, Psam.insert): a contactless card has the reader's
// type code, a UID, an ATQA and, for MIFARE, its memory and keys; every card has the reset answer
// (ATR or ATS) and the APDU answers the run gives it.
package com.topwise.cloudpos.service;

import br.com.alvonia.libdal.util.HexUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Card {
    /** The answer to an APDU the card was not given: instruction not supported. */
    static final byte[] NOT_SUPPORTED = {0x6D, 0x00};

    /** The reader's card type code: 1 type A CPU, 2 type B, 0x20 MIFARE 1K, 0x40 4K, 0x50 Ultralight, 0x51 Ultralight C, 0x70 DESFire. */
    final int type;
    final byte[] uid;
    byte[] atqa = {0x04, 0x00};
    byte[] keyA = {-1, -1, -1, -1, -1, -1};
    byte[] keyB = keyA;
    /** The originality signature an Ultralight answers READ_SIG with, or null. */
    byte[] signature;
    private byte[] reset;
    private final Map<String, byte[]> answers = new HashMap<>();
    /** MIFARE memory: blocks of 16 bytes (Classic) or pages of 4 (Ultralight); empty for other cards. */
    final byte[] memory;

    /** A contactless card; its memory starts with the UID, the rest blank. */
    public Card(int type, byte[] uid) {
        this.type = type;
        this.uid = uid;
        memory = new byte[classic() ? (type == 0x40 || type == 0x83 ? 4096 : 1024) : type == 0x50 ? 64 : type == 0x51 ? 192 : 0];
        System.arraycopy(uid, 0, memory, 0, Math.min(uid.length, memory.length));
    }

    /** A contact card (IC card or PSAM) with its ATR. */
    public Card(byte[] atr) {
        this(0, new byte[0]);
        reset = atr;
    }

    /** The card answers the APDU (hex) with reply (hex, status words included). */
    public Card answer(String apdu, String reply) {
        answers.put(apdu.toUpperCase(), HexUtil.hexStringToByteArray(reply));
        return this;
    }

    public Card reset(byte[] answer) {
        reset = answer;
        return this;
    }

    public Card atqa(byte[] atqa) {
        this.atqa = atqa;
        return this;
    }

    /** The keys of every sector (MIFARE Classic), or the one key of an Ultralight C (keyB unused). */
    public Card keys(byte[] keyA, byte[] keyB) {
        this.keyA = keyA;
        this.keyB = keyB;
        return this;
    }

    public Card signature(byte[] signature) {
        this.signature = signature;
        return this;
    }

    boolean classic() {
        return type == 0x20 || type == 0x40 || type == 0x82 || type == 0x83;
    }

    /** The SAK a type A card selects with; the reader reports it after the UID. */
    byte sak() {
        return (byte) (type == 0x40 || type == 0x83 ? 0x18 : classic() ? 0x08 : type == 0x50 || type == 0x51 ? 0 : 0x20);
    }

    /** The UID followed by the SAK, as the reader reports a type A card. */
    byte[] uidAndSak() {
        byte[] answer = Arrays.copyOf(uid, uid.length + 1);
        answer[uid.length] = sak();
        return answer;
    }

    /** The reset answer: the ATR (contact) or ATS, by default the UID and SAK. */
    byte[] resetAnswer() {
        return reset != null ? reset : uidAndSak();
    }

    byte[] exchange(byte[] apdu) {
        return answers.getOrDefault(HexUtil.bytesToHexString(apdu), NOT_SUPPORTED);
    }
}
