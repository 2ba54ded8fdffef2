// Stand-in for the Topwise paper-cutting modes (a device service, not served): libdal only hands
// the value on.
package com.topwise.cloudpos.aidl.printer;

public enum PrintCuttingMode {
}
