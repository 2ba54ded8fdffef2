// Stand-in for the Topwise PIN pad's AIDL interface (a device service, not served): plain, called
// members only.
package com.topwise.cloudpos.aidl.pinpad;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import br.com.alvonia.libdal.util.BytesTypeValue;
import com.topwise.cloudpos.aidl.keymanager.AsymmetricKey;
import com.topwise.cloudpos.aidl.keymanager.KeyType;
import com.topwise.cloudpos.aidl.keymanager.Tr31Mode;

public interface AidlPinpad extends IInterface {
    byte[] getRandom() throws RemoteException;

    byte[] getKeyCheckValueExt(int keyType, int keyIndex, int mode) throws RemoteException;

    byte[] getButtonNum() throws RemoteException;

    void setPinKeyboardMode(int mode) throws RemoteException;

    void setPinPadLayout(byte[] layout) throws RemoteException;

    void getPin(Bundle param, GetPinListener listener) throws RemoteException;

    int genKBPKKey(Tr31Mode mode, KeyType keyType, int keyIndex, AsymmetricKey initKey,
            byte[] keyInfo, BytesTypeValue out) throws RemoteException;

    void loadKeyByTr31ModeExt(KeyType kbpkType, int kbpkIndex, KeyType keyType, int keyIndex,
            String encryptKeyIndex, byte[] tr31Data, byte[] keyInfo, BytesTypeValue out)
            throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so a call from another process
     * reaches none of these methods.
     */
    abstract class Stub extends Binder implements AidlPinpad {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.pinpad.AidlPinpad";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, not a Proxy around it as AIDL generates.
         */
        public static AidlPinpad asInterface(IBinder obj) {
            return obj == null ? null : (AidlPinpad) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
