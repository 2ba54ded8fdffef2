// Stand-in for the Topwise PIN entry listener (a device service, not served): plain, called members
// only.
package com.topwise.cloudpos.aidl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GetPinListener extends IInterface {
    void onInputKey(int count, String text) throws RemoteException;

    void onError(int code) throws RemoteException;

    void onConfirmInput(byte[] pin) throws RemoteException;

    void onStopGetPin() throws RemoteException;

    void onCancelKeyPress() throws RemoteException;

    void onTimeout() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, no descriptor is attached and no transaction is dispatched.
     */
    abstract class Stub extends Binder implements GetPinListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
