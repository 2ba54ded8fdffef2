// Stand-in for the SAT's USB serial library (com.gardera.alvonia.sat.serial, not served): a small
// replacement over Android's USB API, called members only. A CDC ACM port: open claims the
// device's interfaces, setParameters sends the line coding.
package com.gardera.alvonia.sat.serial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public class CommonUsbSerialPort implements UsbSerialPort {
    private final UsbSerialDriver driver;
    private UsbDeviceConnection connection;

    CommonUsbSerialPort(UsbSerialDriver driver) {
        this.driver = driver;
    }

    @Override
    public UsbSerialDriver getDriver() {
        return driver;
    }

    public UsbDevice getDevice() {
        return driver.getDevice();
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        if (this.connection != null) throw new IOException("Already open");
        for (int i = 0; i < getDevice().getInterfaceCount(); i++) {
            if (!connection.claimInterface(getDevice().getInterface(i), true)) {
                throw new IOException("Could not claim interface " + i);
            }
        }
        this.connection = connection;
    }

    public void close() throws IOException {
        if (connection == null) throw new IOException("Already closed");
        for (int i = 0; i < getDevice().getInterfaceCount(); i++) connection.releaseInterface(getDevice().getInterface(i));
        connection.close();
        connection = null;
    }

    /** stopBits 1, 3 (one and a half) or 2; parity 0 none, 1 odd, 2 even, 3 mark, 4 space. */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (connection == null) throw new IOException("Not open");
        byte codigoStop = (byte) (stopBits == 1 ? 0 : stopBits == 3 ? 1 : 2);
        byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                codigoStop, (byte) parity, (byte) dataBits};
        // CDC SET_LINE_CODING, class request to the interface
        if (connection.controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.length, 5000) < 0) {
            throw new IOException("SET_LINE_CODING failed");
        }
    }
}
