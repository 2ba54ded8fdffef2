// Stand-in for the Topwise KSN increase modes (a device service, not served): the constants its
// callers name.
package com.topwise.cloudpos.aidl.keymanager;

public enum IncreaseMode {
    INCREASE_MODE_NULL,
    INCREASE_MODE_BEFORE
}
