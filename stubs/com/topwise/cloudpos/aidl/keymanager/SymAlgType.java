// Stand-in for the Topwise symmetric algorithms (a device service, not served): the constants its
// callers name, each with the plain distinct code that getType hands to the device.
package com.topwise.cloudpos.aidl.keymanager;

public enum SymAlgType {
    SYM_ALG_TYPE_DES(0),
    SYM_ALG_TYPE_AES(1),
    SYM_ALG_TYPE_SM4(2);

    private final int type;

    SymAlgType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
