// Stand-in for the Topwise IC card reader (a device, not served): a plain device, a card slot that
// works as a PSAM slot does (Psam): the run inserts a card (insert, null to take it out), reset
// powers it and gives its ATR, and only a powered card answers APDUs.
package com.topwise.cloudpos.service;

import com.topwise.cloudpos.aidl.iccard.AidlICCard;

public class IcCard extends AidlICCard.Stub {
    private final Psam slot = new Psam();

    public void insert(Card card) {
        slot.insert(card);
    }

    @Override
    public boolean open() {
        return slot.open();
    }

    @Override
    public boolean close() {
        return slot.close();
    }

    @Override
    public boolean isExist() {
        return slot.card() != null;
    }

    @Override
    public byte[] reset(int slot) {
        return this.slot.reset(slot);
    }

    @Override
    public byte[] apduComm(byte[] apdu) {
        return slot.apduComm(apdu);
    }
}
