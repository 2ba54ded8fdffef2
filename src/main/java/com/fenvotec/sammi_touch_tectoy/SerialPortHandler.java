/*
 * Serves serial-port calls from a Flutter method channel and answers each one through its
 * MethodChannel.Result, with success or an ERROR code. It holds at most one open SerialPort and
 * the streams taken from it. openSerialPort closes any current port first, and writeData and
 * readData use whichever streams are held.
 */
package com.fenvotec.sammi_touch_tectoy;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortHandler {
    /**
     * The three fields are set together on a successful open and cleared together by
     * closeCurrentPort, so null streams mean no port is open.
     */
    private SerialPort serialPort;
    private FileInputStream fileInputStream;
    private FileOutputStream fileOutputStream;

    public void openSerialPort(String path, int baudRate, int flags, MethodChannel.Result result) {
        try {
            if (path == null || path.trim().isEmpty()) {
                result.error("ERROR", "Serial port path is empty", null);
                return;
            }

            // Checked before any native call, because a native method whose library is not loaded
            // fails with a link error; the stored load error goes back in the message.
            if (!SerialPort.isLibraryLoaded()) {
                result.error("ERROR", "Native serial library not loaded: " + SerialPort.getLibraryLoadErrorMessage(), null);
                return;
            }

            // The previous port is released even if the new path then turns out not to exist, so a
            // failed open leaves no port open.
            closeCurrentPort();

            File device = new File(path);
            if (!device.exists()) {
                result.error("ERROR", "Serial port does not exist: " + path, null);
                return;
            }

            serialPort = new SerialPort(device, baudRate, flags);
            fileInputStream = (FileInputStream) serialPort.getInputStream();
            fileOutputStream = (FileOutputStream) serialPort.getOutputStream();
            result.success("Serial port opened successfully");

        } catch (SecurityException e) {
            result.error("ERROR", "SecurityException: " + e.getMessage(), null);

        } catch (IOException e) {
            result.error("ERROR", "IOException: " + e.getMessage(), null);

        } catch (Throwable e) {
            // Catches anything else, such as errors from the native open, so the channel call
            // still gets an answer.
            result.error("ERROR", "Failed to open serial port: " + e.toString(), null);
        }
    }

    public void writeData(String data, MethodChannel.Result result) {
        try {
            if (fileOutputStream == null) {
                result.error("ERROR", "Serial port not open", null);
                return;
            }

            // The string is encoded with the platform default charset.
            fileOutputStream.write(data.getBytes());
            fileOutputStream.flush();
            result.success("Data written successfully");

        } catch (IOException e) {
            result.error("ERROR", "Failed to write data: " + e.getMessage(), null);
        }
    }

    public void readData(MethodChannel.Result result) {
        try {
            // Reading with no port open is not an error; it answers the same way as when no bytes
            // are waiting.
            if (fileInputStream == null) {
                result.success("");
                return;
            }

            // available() sizes the buffer to the bytes reported as waiting. For example, 5
            // waiting bytes give a 5-byte buffer, and bytes that arrive later are left for the
            // next call.
            int available = fileInputStream.available();

            if (available <= 0) {
                result.success("");
                return;
            }

            byte[] buffer = new byte[available];
            int bytesRead = fileInputStream.read(buffer);

            if (bytesRead <= 0) {
                result.success("");
                return;
            }

            result.success(new String(buffer, 0, bytesRead));

        } catch (IOException e) {
            result.error("ERROR", "Failed to read data: " + e.getMessage(), null);
        }
    }

    public void closeSerialPort(MethodChannel.Result result) {
        try {
            closeCurrentPort();
            result.success("Serial port closed successfully");

        } catch (Exception e) {
            result.error("ERROR", "Failed to close serial port: " + e.getMessage(), null);
        }
    }

    public void listAvailablePorts(MethodChannel.Result result) {
        try {
            // Collects the absolute path of each /dev entry whose name begins with tty. If /dev
            // cannot be listed, listFiles returns null and the answer is an empty list.
            File dev = new File("/dev");
            File[] files = dev.listFiles();

            List<String> ports = new ArrayList<>();

            if (files != null) {
                for (File file : files) {
                    String name = file.getName();

                    if (name.startsWith("tty") || name.startsWith("ttyUSB")) {
                        ports.add(file.getAbsolutePath());
                    }
                }
            }

            result.success(ports);

        } catch (Exception e) {
            result.error("ERROR", "Failed to list available ports: " + e.getMessage(), null);
        }
    }

    /**
     * Exceptions from the native close are ignored so the fields are still reset, and
     * closeSerialPort then reports success.
     */
    private void closeCurrentPort() {
        try {
            if (serialPort != null) {
                serialPort.close();
            }
        } catch (Exception ignored) {
        }

        serialPort = null;
        fileInputStream = null;
        fileOutputStream = null;
    }


}
