// Stand-in for the Topwise print alignment (a device service, not served): the constants its
// callers name.
package com.topwise.cloudpos.aidl.printer;

public enum Align {
    LEFT,
    CENTER,
    RIGHT
}
