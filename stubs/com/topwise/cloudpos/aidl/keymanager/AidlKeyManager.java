// Stand-in for the Topwise key manager's AIDL interface (a device service, not served): plain,
// called members only.
package com.topwise.cloudpos.aidl.keymanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import br.com.alvonia.libdal.util.BytesTypeValue;

public interface AidlKeyManager extends IInterface {
    int deleteAllKey() throws RemoteException;

    int getDukptKSN(DukptKeyType type, int keyIndex, IncreaseMode mode, BytesTypeValue ksn)
            throws RemoteException;

    abstract class Stub extends Binder implements AidlKeyManager {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.keymanager.AidlKeyManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which wraps it in a proxy.
         */
        public static AidlKeyManager asInterface(IBinder obj) {
            return obj == null ? null : (AidlKeyManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
