// Stand-in for one of the Topwise PSAM readers (a device, not served): a plain device. The run
// inserts a card (insert, null to take it out); reset powers it and gives its ATR, and only a
// powered card answers APDUs.
package com.topwise.cloudpos.service;

import com.topwise.cloudpos.aidl.psam.AidlPsam;

public class Psam extends AidlPsam.Stub {
    private Card card;
    private boolean powered;

    public void insert(Card card) {
        this.card = card;
        powered = false;
    }

    Card card() {
        return card;
    }

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public boolean close() {
        powered = false;
        return true;
    }

    @Override
    public byte[] reset(int slot) {
        powered = card != null;
        return powered ? card.resetAnswer() : null;
    }

    @Override
    public byte[] apduComm(byte[] apdu) {
        return powered ? card.exchange(apdu) : null;
    }
}
