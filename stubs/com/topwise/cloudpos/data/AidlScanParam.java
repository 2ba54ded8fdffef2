// Stand-in for the Topwise camera scan parameters (a device service, not served): plain, the
// constructor its caller uses and the timeout the stand-in camera reads.
package com.topwise.cloudpos.data;

import java.io.Serializable;

public class AidlScanParam implements Serializable {
    /** Milliseconds the scan waits for a code. */
    private final int timeout;

    public AidlScanParam(int cameraId, int timeout, String title, String upPromptString, String downPromptString) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
