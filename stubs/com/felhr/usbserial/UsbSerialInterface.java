// Stand-in for the felhr USB serial library (com.felhr.usbserial, not served): a small replacement
// over Android's USB API, called members only.
package com.felhr.usbserial;

public interface UsbSerialInterface {
    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 1;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_OFF = 0;

    /** Gets what the device sends, on the port's reading thread. */
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
