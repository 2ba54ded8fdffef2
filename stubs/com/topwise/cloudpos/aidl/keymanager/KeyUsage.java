// Stand-in for the Topwise DUKPT key usages (a device service, not served): the constant its
// callers name, with the plain code that getUsage hands to the device.
package com.topwise.cloudpos.aidl.keymanager;

public enum KeyUsage {
    DUKPT_DES_USE_DATA_REQ(0);

    private final int usage;

    KeyUsage(int usage) {
        this.usage = usage;
    }

    public int getUsage() {
        return usage;
    }
}
