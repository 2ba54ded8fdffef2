// Stand-in for the Topwise small second screen's AIDL interface (a device service, not served):
// plain, called members only.
package com.topwise.cloudpos.aidl.smallscreen;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSmallScreen extends IInterface {
    int displayBitmap(Bitmap bitmap, BitmapAlign align) throws RemoteException;

    int stopAppControl() throws RemoteException;

    int setSmallScreenBrightness(int brightness) throws RemoteException;

    int getSmallScreenBrightness() throws RemoteException;

    abstract class Stub extends Binder implements AidlSmallScreen {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.smallscreen.AidlSmallScreen";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike an AIDL-generated Stub, which wraps it in a
         * Proxy.
         */
        public static AidlSmallScreen asInterface(IBinder obj) {
            return obj == null ? null : (AidlSmallScreen) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
