// Stand-in for the Topwise secure-processor instruction reply callback (a device service, not
// served): plain, called members only.
package com.topwise.cloudpos.aidl.shellmonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface InstructionSendDataCallback extends IInterface {
    void onReceiveData(byte resultCode, byte[] data) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, it attaches no descriptor.
     */
    abstract class Stub extends Binder implements InstructionSendDataCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
