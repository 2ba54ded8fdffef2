// Stand-in for the Topwise device service's AIDL interface (a device service, not served): plain,
// called members only. In-process, as the stand-in runs: asInterface hands back the local binder.
package com.topwise.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {
    IBinder getSystemService() throws RemoteException;

    IBinder getPM() throws RemoteException;

    IBinder getShellMonitor() throws RemoteException;

    IBinder getLed() throws RemoteException;

    IBinder getSmallScreenManager() throws RemoteException;

    IBinder getCameraManager() throws RemoteException;

    IBinder getPrinter() throws RemoteException;

    IBinder getKeyManager() throws RemoteException;

    IBinder getPinPad(int devid) throws RemoteException;

    IBinder getRFIDReader() throws RemoteException;

    IBinder getInsertCardReader() throws RemoteException;

    IBinder getPSAMReader(int devid) throws RemoteException;

    IBinder getMagCardReader() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which wraps it in a proxy;
         * this Stub also has no onTransact to serve other processes.
         */
        public static AidlDeviceService asInterface(IBinder obj) {
            return obj == null ? null : (AidlDeviceService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
