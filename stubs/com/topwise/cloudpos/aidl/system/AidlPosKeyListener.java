// Stand-in for the Topwise POS key listener (a device service, not served): plain, called members
// only.
package com.topwise.cloudpos.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface AidlPosKeyListener extends IInterface {
    void dispatchKeyEvent(KeyEvent event) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, it attaches no descriptor.
     */
    abstract class Stub extends Binder implements AidlPosKeyListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
