/*
 * Declares package and certificate management. This covers reading the customer, enhanced and
 * factory public-key certificates and their key names, setting those keys by name, and checking an
 * app's signature type. It also covers silent install and uninstall, app and system updates, and
 * choosing the default launcher. Certificates come back as X509Certificate objects and signature
 * checks as PM_e_TypeCrt values; install and key calls return int codes, while systemUpdate and
 * setDefaultLauncher return booleans.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

import br.com.alvonia.libdal.enums.PM_e_TypeCrt;

import java.security.cert.X509Certificate;

/**
 * Each of the three key slots (customer, enhanced, factory) has a certificate getter, a name
 * getter and a setter that takes a source key name.
 */
public interface IPM {

    /**
     *  The custom public key certificate shall be retrieved
     * @return Return
     */
    public X509Certificate getCustomerKey() throws RemoteException;

    /**
     * Gets key name info
     *
     * @return Name Key
     */
    public String getCustomerKeyName() throws RemoteException;

    /**
     * The custom distribution certificate shall be retrieved
     *
     * @return Return
     */
    public X509Certificate getEnhancedKey() throws RemoteException;

    /**
     * Gets key name info
     *
     * @return Name key
     */
    public String getEnhancedKeyName() throws RemoteException;

    /**
     * The manufacturer's public key certificate shall be retrieved
     *
     * @return Return
     */
    public X509Certificate getFactoryKey() throws RemoteException;

    /**
     * Gets key name info
     *
     * @return Name key
     */
    public String getFactoryKeyName() throws RemoteException;

    /**
     * App Signed Information
     *
     * @param packName packName Package name
     * @return Certificate type
     */
    public PM_e_TypeCrt getAppSignature(String packName) throws RemoteException;

    /**
     * silently deletes packages
     *
     * @param packName The name of package
     * @return The code of delete
     */
    public int silentUninstall(String packName) throws RemoteException;

    /**
     * The silent installation of the application
     *
     * @param path File path
     * @return Installation result
     */
    public int silentInstallKeepUserdata(String path) throws RemoteException;

    /**
     * Smart update
     *
     * @param path      installation package path
     * @param pkg       package name
     * @param cls       activity class name
     * @param tag       tag
     * @return Result install
     */
    public int smartUpdateApp(String path, String pkg, String cls, String tag) throws RemoteException;

    /**
     * Set customer key
     *
     * @param srcKeyName key name
     * @return Result
     */
    public int setCustomerKey(String srcKeyName) throws RemoteException;


    /**
     * Set enhanced key
     *
     * @param srcKeyName key name
     * @return Result
     */
    public int setEnhancedKey(String srcKeyName) throws RemoteException;


    /**
     * Set factory key
     *
     * @param srcKeyName key name
     * @return Result
     */
    public int setFactoryKey(String srcKeyName) throws RemoteException;


    /**
     * System update
     *
     * @param filePath Update file path
     * @return update success or not
     */
    public boolean systemUpdate(String filePath) throws RemoteException;

    /**
     * setting the specified app as the default launcher
     *
     * @param selectpackName Specifies the app package name
     * @param className      Specify the class name of the activity
     * @return boolean if the setting is successful
     */
    public boolean setDefaultLauncher(String selectpackName, String className) throws RemoteException;

}
