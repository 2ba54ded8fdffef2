// Stand-in for the Topwise printer's AIDL interface (a device service, not served): plain, called
// members only. In-process, as the stand-in runs: asInterface hands back the local binder.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinter extends IInterface {
    void open() throws RemoteException;

    void close() throws RemoteException;

    void setPrinterGray(int level) throws RemoteException;

    /** Queues a strip of paper to print, offset pixels from the left edge. */
    void addRuiImage(Bitmap bitmap, int offset) throws RemoteException;

    /** Prints what was queued since the last call, then tells the listener. */
    void printRuiQueue(AidlPrinterListener listener) throws RemoteException;

    int cuttingPaper(PrintCuttingMode mode) throws RemoteException;

    /** 0 ready, 1 out of paper, 2 overheated. */
    int getPrinterState() throws RemoteException;

    /** 0 when the paper is running out. */
    int getPosPrintPaperState() throws RemoteException;

    /** Pixel lines printed; type 0 also clears the count. */
    long getClearPrinterMileage(int type) throws RemoteException;

    int getPrinterGrayExt() throws RemoteException;

    void setPrinterGrayExt(int value) throws RemoteException;

    boolean isPosPrinterCoverOpen() throws RemoteException;

    int setPrintLedState(boolean on, int intensity) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so a call from another process
     * reaches none of these methods.
     */
    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, not the Proxy AIDL generates.
         */
        public static AidlPrinter asInterface(IBinder obj) {
            return obj == null ? null : (AidlPrinter) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
