// Stand-in for the Topwise camera code scanner's AIDL interface (a device service, not served):
// plain, called members only.
package com.topwise.cloudpos.aidl.camera;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCameraScanCode extends IInterface {
    void startDecode(DecodeParameter parameter, AidlDecodeCallBack callBack) throws RemoteException;

    void stopDecode() throws RemoteException;

    void setFlashLevel(int level) throws RemoteException;

    void setExposureValue(int value) throws RemoteException;

    void setDecodeLibrary(int library) throws RemoteException;

    void setPreviewEnable(boolean enable) throws RemoteException;

    void playDecodeSucLight() throws RemoteException;

    /** One scan with the AidlScanParam stored under "scanCode" in the bundle. */
    void scanCode(Bundle bundle, AidlCameraScanCodeListener listener) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements AidlCameraScanCode {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.camera.AidlCameraScanCode";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which wraps it in a proxy;
         * this Stub also has no onTransact to serve other processes.
         */
        public static AidlCameraScanCode asInterface(IBinder obj) {
            return obj == null ? null : (AidlCameraScanCode) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
