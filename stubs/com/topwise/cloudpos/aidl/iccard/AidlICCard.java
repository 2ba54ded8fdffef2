// Stand-in for the Topwise smart-card reader's AIDL interface (a device service, not served):
// plain, called members only.
package com.topwise.cloudpos.aidl.iccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlICCard extends IInterface {
    boolean open() throws RemoteException;

    boolean close() throws RemoteException;

    boolean isExist() throws RemoteException;

    byte[] reset(int slot) throws RemoteException;

    byte[] apduComm(byte[] apdu) throws RemoteException;

    abstract class Stub extends Binder implements AidlICCard {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.iccard.AidlICCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which wraps it in a proxy.
         */
        public static AidlICCard asInterface(IBinder obj) {
            return obj == null ? null : (AidlICCard) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
