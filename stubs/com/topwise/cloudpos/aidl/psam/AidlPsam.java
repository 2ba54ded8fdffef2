// Stand-in for the Topwise PSAM reader's AIDL interface (a device service, not served): plain,
// called members only.
package com.topwise.cloudpos.aidl.psam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPsam extends IInterface {
    boolean open() throws RemoteException;

    boolean close() throws RemoteException;

    byte[] reset(int slot) throws RemoteException;

    byte[] apduComm(byte[] apdu) throws RemoteException;

    abstract class Stub extends Binder implements AidlPsam {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.psam.AidlPsam";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike an AIDL-generated Stub, which wraps it in a
         * Proxy.
         */
        public static AidlPsam asInterface(IBinder obj) {
            return obj == null ? null : (AidlPsam) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
