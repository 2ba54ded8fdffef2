// Stand-in for the Topwise device service (a device, not served): a plain device that hands out
// one instance of each module. The start registers it with ServiceManager under NAME, as the OS
// does on the device.
package com.topwise.cloudpos.service;

import android.content.Context;
import android.os.IBinder;

import com.topwise.cloudpos.aidl.AidlDeviceService;

public class DeviceService extends AidlDeviceService.Stub {
    public static final String NAME = "topwise_cloudpos_device_service";

    private final Context context;
    private final Camera camera = new Camera();
    private final Printer printer = new Printer();

    public DeviceService(Context context) {
        this.context = context;
    }

    @Override
    public IBinder getSystemService() {
        return null;
    }

    @Override
    public IBinder getPM() {
        return null;
    }

    @Override
    public IBinder getShellMonitor() {
        return null;
    }

    @Override
    public IBinder getLed() {
        return null;
    }

    @Override
    public IBinder getSmallScreenManager() {
        return null;
    }

    @Override
    public IBinder getCameraManager() {
        return camera;
    }

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    @Override
    public IBinder getKeyManager() {
        return null;
    }

    @Override
    public IBinder getPinPad(int devid) {
        return null;
    }

    @Override
    public IBinder getRFIDReader() {
        return null;
    }

    @Override
    public IBinder getInsertCardReader() {
        return null;
    }

    @Override
    public IBinder getPSAMReader(int devid) {
        return null;
    }

    @Override
    public IBinder getMagCardReader() {
        return null;
    }
}
