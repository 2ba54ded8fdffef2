// Stand-in for the Topwise key types (a device service, not served): the constants its callers
// name, each with the plain distinct code that getType hands to the device.
package com.topwise.cloudpos.aidl.keymanager;

public enum KeyType {
    KEY_TYPE_NULL(0),
    KEY_TYPE_SPECIAL(1),
    KEY_TYPE_TMK(2),
    KEY_TYPE_PEK(3),
    KEY_TYPE_MAK(4),
    KEY_TYPE_TDK(5),
    KEY_TYPE_TEK(6),
    KEY_TYPE_FIXED_MAK(7),
    KEY_TYPE_FIXED_TDK(8),
    KEY_TYPE_PROCESS_KEY(9),
    KEY_TYPE_DAM_KEY(10),
    KEY_TYPE_DUKPT_DES_BDK(11),
    KEY_TYPE_DUKPT_DES_IPEK(12),
    KEY_TYPE_DUKPT_AES_BDK(13),
    KEY_TYPE_DUKPT_AES_IPEK(14);

    private final int type;

    KeyType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
