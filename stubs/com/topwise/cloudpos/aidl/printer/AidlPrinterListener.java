// Stand-in for the Topwise printer's job listener (a device service, not served): plain, called
// members only.
package com.topwise.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {
    void onPrintFinish() throws RemoteException;

    void onError(int code) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, it attaches no descriptor.
     */
    abstract class Stub extends Binder implements AidlPrinterListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
