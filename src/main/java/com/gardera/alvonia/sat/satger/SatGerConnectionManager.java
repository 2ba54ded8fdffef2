/*
 * Finds a USB serial device with a matching vendor and product id, gets USB permission for it and
 * opens it as a serial port. The constructor registers one receiver for attach, detach and
 * permission broadcasts and schedules a first scan. checkForDevices picks the port and then either
 * requests permission or calls connect, and a permission grant later calls connect on the port
 * picked earlier. connect opens and configures the port and then calls the Listener's
 * startIoManager, so a listener must be set first. getSatPort and getSatConnection expose the
 * current port and connection, which are cleared on a failed scan or when the device is detached.
 */
package com.gardera.alvonia.sat.satger;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.gardera.alvonia.sat.serial.CommonUsbSerialPort;
import com.gardera.alvonia.sat.serial.UsbSerialDriver;
import com.gardera.alvonia.sat.serial.UsbSerialPort;
import com.gardera.alvonia.sat.serial.UsbSerialProber;

import java.io.IOException;
import java.util.ArrayList;

public class SatGerConnectionManager {
    /**
     * The same action string is used for the PendingIntent and for the receiver's filter, which is
     * how the permission answer reaches onReceive.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static Listener mListener;
    private static Context context;
    private String TAG = "SatConnectionManager";
    private UsbManager mUsbManager;
    private UsbDeviceConnection mSATconnection;
    private CommonUsbSerialPort mSATport;
    private PendingIntent mPermissionIntent;
    private Logger logger;
    /**
     * One receiver handles all three actions, and each branch tests the action itself. Any
     * exception, including a ConnectionFailedException from connect, is caught at the bottom and
     * only logged.
     */
    protected final BroadcastReceiver usbManagerBroadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        Log.d(TAG, "INTENT ACTION: " + intent.getAction());
                        logger.addRecordToLog(TAG + ": [DEBUG] INTENT ACTION: " + intent.getAction());
                        if (ACTION_USB_PERMISSION.equals(action)) {
                            Log.d(TAG, "onUsbPermission");
                            logger.addRecordToLog(TAG + ": [DEBUG] onUsbPermission");
                            // Here this is the receiver object, so these blocks are serialized
                            // with each other but not with calls made directly on the manager.
                            synchronized (this) {
                                UsbDevice usbDevice = intent.getParcelableExtra("device");
                                // On a grant, connect uses mSATport as stored by the
                                // checkForDevices call that asked for permission; the device in
                                // the intent is only used to check that it matches.
                                if (intent.getBooleanExtra("permission", false)) {
                                    if (usbDevice != null) {
                                        Log.d(TAG, "permission granted for device " + usbDevice);
                                        logger.addRecordToLog(TAG + ": [DEBUG] permission granted for device " + usbDevice);

                                        if (isAlvoniaSAT(usbDevice)) {
                                            Log.d(TAG, "permission granted for SAT -> connecting");
                                            logger.addRecordToLog(TAG + ": [DEBUG] permission granted for SAT -> connecting");
                                            connect();
                                        }

                                    }
                                } else {
                                    Log.d(TAG, "permission denied for device " + usbDevice);
                                    logger.addRecordToLog(TAG + ": [DEBUG] permission denied for device " + usbDevice);
                                }
                            }
                        }
                        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                            Log.d(TAG, "onDeviceConnected");
                            logger.addRecordToLog(TAG + ": [DEBUG] onDeviceConnected");
                            synchronized (this) {
                                // Attaching any USB device triggers a full rescan, which then
                                // looks only for matching devices.
                                checkForDevices();
                            }
                        }
                        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                            Log.d(TAG, "onDeviceDisconnected");
                            logger.addRecordToLog(TAG + ": [DEBUG] onDeviceDisconnected");
                            synchronized (this) {
                                UsbDevice usbDevice = intent.getParcelableExtra("device");

                                if (usbDevice != null) {
                                    if (isAlvoniaSAT(usbDevice)) {
                                        Log.d(TAG, "SAT disconnected");
                                        logger.addRecordToLog(TAG + ": [DEBUG] SAT disconnected");
                                        // Only the references are dropped; both getters return
                                        // null until a later scan sets them again.
                                        mSATport = null;
                                        mSATconnection = null;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "Exception: " + e);
                        logger.addRecordToLog(TAG + ": [INFO] Exception: " + e);
                    }
                }
            };

    public SatGerConnectionManager(Context context) {
        this.context = context;
        logger = new Logger(context);

        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        this.context.registerReceiver(usbManagerBroadcastReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        this.context.registerReceiver(usbManagerBroadcastReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

        this.context.registerReceiver(usbManagerBroadcastReceiver, new IntentFilter(ACTION_USB_PERMISSION));

        // Passed to requestPermission. The system delivers the answer as an ACTION_USB_PERMISSION
        // broadcast with the device and a granted flag as extras.
        mPermissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(ACTION_USB_PERMISSION), 0);

        // check for devices connected already
        // The scan runs on this Looper at least 10 ms later, after the constructor has returned. A
        // setListener call made right after construction on the same thread therefore takes effect
        // before connect() needs the listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForDevices();
            }
        }, 10);
    }

    //connect to device
    private void connect() throws ConnectionFailedException {

        // Needs mSATport already set by checkForDevices; openDevice returns null when the device
        // cannot be opened, for example without USB permission.
        mSATconnection = mUsbManager.openDevice(mSATport.getDriver().getDevice());

        if (mSATconnection == null) {
            throw new ConnectionFailedException("Failed to open device!");
        }

        // close connection if already open
        try {
            // An IOException here, such as from a port that was not open, is ignored so the open
            // below still runs.
            mSATport.close();
        } catch (IOException e) {
        }

        try {
            mSATport.open(mSATconnection);
            // The port gets fixed settings starting with 115200, and only then is startIoManager
            // called, so the listener's I/O starts on a configured port.
            mSATport.setParameters(115200, 8, 1, 0);
            mListener.startIoManager();

        } catch (IOException e) {
            // On failure the port is closed and dropped, and the caller gets a
            // ConnectionFailedException instead of the IOException.
            Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
            try {
                mSATport.close();
            } catch (IOException e2) {
            }
            mSATport = null;
            throw new ConnectionFailedException("Failed to open port.");
        }
    }

    //checks if the device is a Alvonia SAT
    private boolean isAlvoniaSAT(UsbDevice usbDevice) {
        // Used both to choose a port during a scan and to filter the device carried by permission
        // and detach broadcasts.
        if (usbDevice.getVendorId() == 0x1753) {
            if (usbDevice.getProductId() == 0x0A01 ||
                    usbDevice.getProductId() == 0x0A03)
                return true;
        }
        return false;
    }

    //checks for previously connected devices
    public void checkForDevices() {

        // Ports from every driver found by the default prober are pooled, so a device with several
        // ports contributes each of them.
        ArrayList<UsbSerialPort> serialPorts = new ArrayList<>();

        for (final UsbSerialDriver driver : UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager)) {
            serialPorts.addAll(driver.getPorts());
        }

        for (UsbSerialPort usbSerialPort : serialPorts) {
            // Only the first matching port is handled, because the loop returns or breaks on it.
            if (isAlvoniaSAT(usbSerialPort.getDriver().getDevice())) {

                mSATport = (CommonUsbSerialPort) usbSerialPort;

                //check if app has permission to connect
                if (!mUsbManager.hasPermission(mSATport.getDevice())) {
                    // Returning here leaves mSATport set, which the permission broadcast later
                    // needs for connect; the connection stays null until then.
                    mSATconnection = null;
                    mUsbManager.requestPermission(mSATport.getDevice(), mPermissionIntent);
                    Log.d(TAG, "Asked for permission to use USB device.");
                    logger.addRecordToLog(TAG + ": [DEBUG] Asked for permission to use USB device.");
                    return;
                }


                try {
                    connect();
                    return;
                } catch (ConnectionFailedException e) {
                    Log.i(TAG, "Failed to connect.");
                    logger.addRecordToLog(TAG + ": [INFO] Failed to connect.");
                    // A break rather than a continue, so one failed connect ends the scan and
                    // falls through to clear both fields.
                    break;
                }
            }
        }

        // Reached when no matching port exists or connect failed; both getters then return null.
        mSATport = null;
        mSATconnection = null;
    }

    public UsbDeviceConnection getSatConnection() {
        return mSATconnection;
    }

    public CommonUsbSerialPort getSatPort() {
        return mSATport;
    }

    public void setListener(Listener listener) {
        // mListener is static, so the listener last set on any manager is the one that every
        // instance's connect calls.
        this.mListener = listener;
    }

    public interface Listener {
        void startIoManager();
    }

    /**
     * Thrown by connect when openDevice returns null or when opening or configuring the port
     * fails.
     */
    public class ConnectionFailedException extends Exception {
        public ConnectionFailedException(String message) {
            super(message);
        }
    }
}
