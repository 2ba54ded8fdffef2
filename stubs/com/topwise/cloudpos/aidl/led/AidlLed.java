// Stand-in for the Topwise LED AIDL interface (a device service, not served): plain, called members
// only.
package com.topwise.cloudpos.aidl.led;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlLed extends IInterface {
    boolean setAllLed(String mask) throws RemoteException;

    abstract class Stub extends Binder implements AidlLed {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.led.AidlLed";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike an AIDL-generated Stub, which wraps it in a
         * Proxy.
         */
        public static AidlLed asInterface(IBinder obj) {
            return obj == null ? null : (AidlLed) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
