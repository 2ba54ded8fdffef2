/*
 * Declares terminal information calls: version, customer serial number, SP identifier and build
 * time, and tamper status. Most of them return data through a caller byte array, with the length
 * in an int array.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

public interface IInfo {

    /**
     * Get terminal version information.
     *
     * @return Return code
     */
    public int getDevicesVersion(byte[] deviceVersionOut, int[] deviceVersionOutLen) throws RemoteException;

    /**
     * Get customer SN
     *
     * @return Customer SN
     */
    public String getCustomerSN() throws RemoteException;

    /**
     * Set customer SN
     *
     * @return Return code
     */
    public int setCustomerSN(String customerSN) throws RemoteException;

    /**
     * Get SP ID
     *
     * @return Return code
     */
    public int getSPID(byte[] spIDDataOut, int[] spIDDataOutLen) throws RemoteException;

    /**
     * Get SP build time
     *
     * @return Return code
     */
    public int getSPBuildTime(byte[] buildTimeDataOut, int[] buildTimeDataOutLen) throws RemoteException;

    /**
     * 获取 tamper 信息
     *
     * @param tamperInfoOut  tamper 信息
     * @param tamperInfoLeng tamper 信息长度
     * @return 结果
     */
    public int getTamper(byte[] tamperInfoOut, int[] tamperInfoLeng) throws RemoteException;

    /**
     * Has the same shape as getTamper: a byte array together with an int-array length.
     */
    public int enableTamper(byte[] tamperData, int[] tamperDataLen) throws RemoteException;

}
