/*
 * Wraps a native serial device. A static block loads the serial_port library and records any load
 * failure instead of throwing. The constructor asks native open for a file descriptor on the
 * device path and builds an input stream and an output stream on that one descriptor.
 * SerialPortHandler checks isLibraryLoaded before it constructs one.
 */
package com.fenvotec.sammi_touch_tectoy;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private static final String TAG = "SerialPort";
    /**
     * Null when the library loaded; otherwise it holds the caught Throwable, so the class still
     * initializes and the failure can be reported later.
     */
    private static Throwable libraryLoadError;

    static {
        try {
            System.loadLibrary("serial_port");
        } catch (Throwable e) {
            libraryLoadError = e;
            Log.e(TAG, "Failed to load serial_port native library", e);
        }
    }

    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
        mFd = open(device.getAbsolutePath(), baudRate, flags);
        // A null descriptor from native open becomes an IOException with no message, and no
        // streams are built.
        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }

        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public static boolean isLibraryLoaded() {
        return libraryLoadError == null;
    }

    public static String getLibraryLoadErrorMessage() {
        return libraryLoadError == null
                ? ""
                : libraryLoadError.toString();
    }

    private static native FileDescriptor open(String path, int baudRate, int flags);

    public native void close();
}
