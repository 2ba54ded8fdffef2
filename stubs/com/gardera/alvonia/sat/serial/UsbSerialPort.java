// Stand-in for the SAT's USB serial library (com.gardera.alvonia.sat.serial, not served): a small
// replacement over Android's USB API, called members only.
package com.gardera.alvonia.sat.serial;

public interface UsbSerialPort {
    UsbSerialDriver getDriver();
}
