// Stand-in for the Topwise camera scan listener (a device service, not served): plain, called
// members only.
package com.topwise.cloudpos.aidl.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCameraScanCodeListener extends IInterface {
    void onResult(String result) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int code) throws RemoteException;

    void onTimeout() throws RemoteException;

    /**
     * This Stub attaches no descriptor, unlike generated AIDL code.
     */
    abstract class Stub extends Binder implements AidlCameraScanCodeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
