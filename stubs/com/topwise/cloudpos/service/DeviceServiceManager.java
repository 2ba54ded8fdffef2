// Stand-in for the Topwise SDK's service manager (a device service, not served): plain, called
// members only. It finds the device service by name, where the OS (here the start) put it.
package com.topwise.cloudpos.service;

import android.content.Context;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;

public class DeviceServiceManager {
    private static final DeviceServiceManager INSTANCE = new DeviceServiceManager();

    private AidlDeviceService deviceService;

    public static DeviceServiceManager getInstance() {
        return INSTANCE;
    }

    /** Looks the device service up; false when the device does not serve it. */
    public boolean init(Context context) {
        deviceService = DeviceService.served();
        return deviceService != null;
    }

    public AidlCameraScanCode getCameraManager() {
        try {
            return deviceService == null ? null : AidlCameraScanCode.Stub.asInterface(deviceService.getCameraManager());
        } catch (RemoteException e) {
            return null;
        }
    }

    public AidlPrinter getPrintManager() {
        try {
            return deviceService == null ? null : AidlPrinter.Stub.asInterface(deviceService.getPrinter());
        } catch (RemoteException e) {
            return null;
        }
    }
}
