// Stand-in for the SAT's USB serial library (com.gardera.alvonia.sat.serial, not served): a small
// replacement over Android's USB API, called members only. A device and its one port.
package com.gardera.alvonia.sat.serial;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

public class UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    UsbSerialDriver(UsbDevice device) {
        this.device = device;
        ports = Collections.singletonList(new CommonUsbSerialPort(this));
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
