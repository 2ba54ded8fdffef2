// Stand-in for the Topwise magnetic-stripe reader's AIDL interface (a device service, not served):
// plain, called members only.
package com.topwise.cloudpos.aidl.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlMagCard extends IInterface {
    boolean open() throws RemoteException;

    boolean close() throws RemoteException;

    abstract class Stub extends Binder implements AidlMagCard {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.magcard.AidlMagCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike an AIDL-generated Stub, which wraps it in a
         * Proxy.
         */
        public static AidlMagCard asInterface(IBinder obj) {
            return obj == null ? null : (AidlMagCard) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
