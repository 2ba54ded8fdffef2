// Stand-in for the Topwise printer's cutting modes (a device service, not served).
package com.topwise.cloudpos.aidl.printer;

public enum PrintCuttingMode {
    CUTTING_MODE_FULL,
    /** A partial cut: the paper stays held by a strip. */
    CUTTING_MODE_HALT
}
