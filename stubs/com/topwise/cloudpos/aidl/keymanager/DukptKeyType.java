// Stand-in for the Topwise DUKPT key kinds (a device service, not served): the constant its callers
// name.
package com.topwise.cloudpos.aidl.keymanager;

public enum DukptKeyType {
    DUKPT_KEY_DES
}
