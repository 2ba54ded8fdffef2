// Stand-in for the SAT's USB serial library (com.gardera.alvonia.sat.serial, not served): a small
// replacement over Android's USB API, called members only. Each attached device is a CDC serial
// device with one port.
package com.gardera.alvonia.sat.serial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private static final UsbSerialProber PADRAO = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return PADRAO;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) drivers.add(new UsbSerialDriver(device));
        return drivers;
    }
}
