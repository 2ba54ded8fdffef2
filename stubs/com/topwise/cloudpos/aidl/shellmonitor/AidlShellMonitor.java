// Stand-in for the Topwise shell monitor's AIDL interface for shell commands, recovery and
// secure-processor instructions (a device service, not served): plain, called members only.
package com.topwise.cloudpos.aidl.shellmonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlShellMonitor extends IInterface {
    boolean canRecovery() throws RemoteException;

    boolean recoveryEnabled(boolean enable) throws RemoteException;

    void executeCmd(String cmd) throws RemoteException;

    void sendIns(int type, byte cmd, byte subCmd, byte length, byte[] data,
            InstructionSendDataCallback callback) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so a call from another process
     * reaches none of these methods.
     */
    abstract class Stub extends Binder implements AidlShellMonitor {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, not a Proxy around it as AIDL generates.
         */
        public static AidlShellMonitor asInterface(IBinder obj) {
            return obj == null ? null : (AidlShellMonitor) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
