// Stand-in for the Topwise TR-31 modes (a device service, not served): its callers only hand the
// value on, so no constant is named yet.
package com.topwise.cloudpos.aidl.keymanager;

public enum Tr31Mode {
}
