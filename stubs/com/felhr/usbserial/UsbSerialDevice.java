// Stand-in for the felhr USB serial library (com.felhr.usbserial, not served): a small replacement
// over Android's USB API, called members only. A serial port on an opened USB device.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public abstract class UsbSerialDevice implements UsbSerialInterface {
    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;

    protected UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** The port of a CDC ACM device (one with a CDC data interface); null for any other device. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        // Only CDC devices get a port here, unlike felhr, which also builds FTDI, CP210x, PL2303
        // and CH34x ports for the chips it knows by id.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return new CDCSerialDevice(device, connection);
            }
        }
        return null;
    }

    /** Claims the device and starts reading; false when the device cannot be used. */
    public abstract boolean open();

    public abstract void write(byte[] buffer);

    /** Hands what the device sends to the callback from now on. */
    public abstract int read(UsbReadCallback callback);

    public abstract void close();

    public abstract void setBaudRate(int baudRate);

    public abstract void setDataBits(int dataBits);

    public abstract void setStopBits(int stopBits);

    public abstract void setParity(int parity);

    public abstract void setFlowControl(int flowControl);
}
