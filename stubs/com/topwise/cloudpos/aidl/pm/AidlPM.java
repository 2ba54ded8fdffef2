// Stand-in for the Topwise package manager's AIDL interface (a device service, not served): plain,
// called members only.
package com.topwise.cloudpos.aidl.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPM extends IInterface {
    boolean checkUseFunctionPermission(String packageName, String permission)
            throws RemoteException;

    void enableUninstallApp(boolean enable) throws RemoteException;

    int getAppSignature(String packageName) throws RemoteException;

    CertificateInfo getFactoryKey() throws RemoteException;

    CertificateInfo getEnhancedKey() throws RemoteException;

    CertificateInfo getCustomerKey() throws RemoteException;

    int setFactoryKey(String packageName, String keyPath) throws RemoteException;

    int setEnhancedKey(String packageName, String keyPath) throws RemoteException;

    int setCustomerKey(String packageName, String keyPath) throws RemoteException;

    boolean setDefaultLauncher(String packageName, String className) throws RemoteException;

    int silentInstallKeepUserdata(String path) throws RemoteException;

    int silentInstallKeepUserdataAsync(String path) throws RemoteException;

    int silentUninstall(String packageName) throws RemoteException;

    int smartUpdateApp(String newPackagePath, String newKeyName, String oldKeyName,
            String oldParameter) throws RemoteException;

    boolean systemUpdate(String path) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so a call from another process
     * reaches none of these methods.
     */
    abstract class Stub extends Binder implements AidlPM {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.pm.AidlPM";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, not a Proxy around it as AIDL generates.
         */
        public static AidlPM asInterface(IBinder obj) {
            return obj == null ? null : (AidlPM) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
