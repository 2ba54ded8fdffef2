// Stand-in for the Topwise printer's AIDL interface (a device service, not served): plain, called
// members only.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinter extends IInterface {
    void open() throws RemoteException;

    void close() throws RemoteException;

    int getPrinterState() throws RemoteException;

    void addRuiImage(Bitmap bitmap, int offset) throws RemoteException;

    void printRuiQueue(AidlPrinterListener listener) throws RemoteException;

    long getClearPrinterMileage(int direction) throws RemoteException;

    void setPrinterGray(int level) throws RemoteException;

    int getPrinterGrayExt() throws RemoteException;

    void setPrinterGrayExt(int value) throws RemoteException;

    boolean isPosPrinterCoverOpen() throws RemoteException;

    int cuttingPaper(PrintCuttingMode mode) throws RemoteException;

    int setPrintLedState(boolean on, int intensity) throws RemoteException;

    int getPosPrintPaperState() throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinter asInterface(IBinder obj) {
            return obj == null ? null : (AidlPrinter) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
