// Stand-in for the Topwise contactless reader's AIDL interface (a device service, not served):
// plain, called members only.
package com.topwise.cloudpos.aidl.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlRFCard extends IInterface {
    boolean open() throws RemoteException;

    boolean close() throws RemoteException;

    boolean isExist() throws RemoteException;

    int getCardType() throws RemoteException;

    byte[] getUID() throws RemoteException;

    byte[] getATQA() throws RemoteException;

    byte[] reset(int cardType) throws RemoteException;

    byte[] apduComm(byte[] apdu) throws RemoteException;

    int auth(byte keyType, byte block, byte[] key, byte[] uid) throws RemoteException;

    int readBlock(byte block, byte[] data) throws RemoteException;

    int writeBlock(byte block, byte[] data) throws RemoteException;

    int addValue(byte block, byte[] amount) throws RemoteException;

    int reduceValue(byte block, byte[] amount) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so a call from another process
     * reaches none of these methods.
     */
    abstract class Stub extends Binder implements AidlRFCard {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.rfcard.AidlRFCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, not a Proxy around it as AIDL generates.
         */
        public static AidlRFCard asInterface(IBinder obj) {
            return obj == null ? null : (AidlRFCard) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
