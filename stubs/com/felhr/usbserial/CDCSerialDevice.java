// Stand-in for the felhr USB serial library (com.felhr.usbserial, not served): a small replacement
// over Android's USB API, called members only. A CDC ACM port: open claims the interfaces, sends
// the line coding and raises DTR/RTS, then a thread reads the bulk IN endpoint; writes go to the
// bulk OUT endpoint.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

public class CDCSerialDevice extends UsbSerialDevice {
    private static final int TIMEOUT = 1000;
    /** Baud rate (little endian), stop bits code, parity, data bits: 9600 8N1. */
    private final byte[] lineCoding = {(byte) 0x80, 0x25, 0, 0, 0, 0, 8};
    private UsbInterface control;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private volatile UsbReadCallback callback;
    private volatile Thread reader;

    public CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    @Override
    public boolean open() {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (!connection.claimInterface(usbInterface, true)) return false;
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) control = usbInterface;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                else out = endpoint;
            }
        }
        // SET_LINE_CODING, then SET_CONTROL_LINE_STATE with DTR and RTS
        if (in == null || out == null || request(0x20, 0, lineCoding) < 0 || request(0x22, 3, null) < 0) return false;
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[in.getMaxPacketSize()];
            while (reader == Thread.currentThread()) {
                int length = connection.bulkTransfer(in, buffer, buffer.length, 100);
                UsbReadCallback current = callback;
                if (length > 0 && current != null) current.onReceivedData(Arrays.copyOf(buffer, length));
            }
        }, "usbserial-read");
        reader = thread;
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    @Override
    public void write(byte[] buffer) {
        // Sends on the caller's thread, waits up to a second and ignores the count bulkTransfer
        // returns, unlike felhr, which puts the bytes in a buffer for its own writing thread to
        // send.
        connection.bulkTransfer(out, buffer, buffer.length, TIMEOUT);
    }

    @Override
    public int read(UsbReadCallback callback) {
        this.callback = callback;
        return 0;
    }

    @Override
    public void close() {
        reader = null;
        request(0x22, 0, null);
        for (int i = 0; i < device.getInterfaceCount(); i++) connection.releaseInterface(device.getInterface(i));
        connection.close();
    }

    @Override
    public void setBaudRate(int baudRate) {
        for (int i = 0; i < 4; i++) lineCoding[i] = (byte) (baudRate >> (8 * i));
        request(0x20, 0, lineCoding);
    }

    @Override
    public void setDataBits(int dataBits) {
        lineCoding[6] = (byte) dataBits;
        request(0x20, 0, lineCoding);
    }

    /** 1, 3 (one and a half) or 2 stop bits. */
    @Override
    public void setStopBits(int stopBits) {
        lineCoding[4] = (byte) (stopBits == 1 ? 0 : stopBits == 3 ? 1 : 2);
        request(0x20, 0, lineCoding);
    }

    /** 0 none, 1 odd, 2 even, 3 mark, 4 space. */
    @Override
    public void setParity(int parity) {
        lineCoding[5] = (byte) parity;
        request(0x20, 0, lineCoding);
    }

    /** A CDC ACM port has no flow control. */
    @Override
    public void setFlowControl(int flowControl) {
    }

    /** A CDC class request to the control interface. */
    private int request(int request, int value, byte[] data) {
        int index = control == null ? 0 : control.getId();
        return connection.controlTransfer(0x21, request, value, index, data, data == null ? 0 : data.length, TIMEOUT);
    }
}
