/*
 * Defines a binder callback that carries one EMV core call across processes, with a Stub and Proxy
 * pair. The caller's Proxy sends the type, the input bytes and only the sizes of the two output
 * arrays. The receiving Stub allocates arrays of those sizes, runs emvCoreCallback on them, and
 * sends back the int result and both arrays, which the Proxy reads into the caller's arrays. Both
 * sides must write and read in exactly the same order and use the same descriptor string.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallbackListener extends IInterface {
    int emvCoreCallback(int type, byte[] dataIn, byte[] dataOut, int[] dataOutLen) throws RemoteException;

    /**
     * Subclasses implement emvCoreCallback; the constructor registers this object under
     * DESCRIPTOR, so asInterface in the same process returns it directly instead of wrapping it in
     * a Proxy.
     */
    public static abstract class Stub extends Binder implements ICallbackListener {
        private static final String DESCRIPTOR = "ICallbackListener";
        /**
         * Must equal the code the Proxy transacts with and the code onTransact dispatches on; both
         * use the literal 1.
         */
        static final int TRANSACTION_EMV_CORE_CALLBACK = 1;

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICallbackListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public int emvCoreCallback(int type, byte[] dataIn, byte[] dataOut, int[] dataOutLen) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeByteArray(dataIn);
                    // Output arrays travel as sizes only, with -1 marking null, so their contents
                    // are not sent; the Stub rebuilds empty arrays of these sizes.
                    if (dataOut == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(dataOut.length);
                    }
                    if (dataOutLen == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(dataOutLen.length);
                    }
                    // Flags 0 make this a blocking call, so the reply is filled when transact
                    // returns.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception written by the remote side before any result is read.
                    reply.readException();
                    int result = reply.readInt();
                    // Fills the caller's existing arrays, whose lengths must match those the Stub
                    // wrote back, which are the sizes sent above.
                    reply.readByteArray(dataOut);
                    reply.readIntArray(dataOutLen);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a Proxy that forwards calls over the binder.
         */
        public static ICallbackListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICallbackListener)) {
                return new Proxy(binder);
            }
            return (ICallbackListener) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                // Rejects a parcel whose interface token does not match DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                int type = data.readInt();
                byte[] dataIn = data.createByteArray();
                int dataOutSize = data.readInt();
                // A negative size recreates null, so outputs that are null on the caller side stay
                // null here.
                byte[] dataOut = dataOutSize < 0 ? null : new byte[dataOutSize];
                int dataOutLenSize = data.readInt();
                int[] dataOutLen = dataOutLenSize < 0 ? null : new int[dataOutLenSize];
                int emvCoreCallback = emvCoreCallback(type, dataIn, dataOut, dataOutLen);
                reply.writeNoException();
                reply.writeInt(emvCoreCallback);
                reply.writeByteArray(dataOut);
                reply.writeIntArray(dataOutLen);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }
}
