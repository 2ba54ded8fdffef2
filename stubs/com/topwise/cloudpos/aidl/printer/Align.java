// Stand-in for the Topwise print template's alignments (a device service, not served).
package com.topwise.cloudpos.aidl.printer;

public enum Align {
    LEFT,
    CENTER,
    RIGHT
}
