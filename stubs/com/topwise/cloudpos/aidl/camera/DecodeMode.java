// Stand-in for the Topwise camera decoder's modes (a device service, not served).
package com.topwise.cloudpos.aidl.camera;

public enum DecodeMode {
    MODE_DEFAULT,
    MODE_CONTINUE_SCAN_CODE,
    MODE_SINGLE_SCAN_CODE
}
