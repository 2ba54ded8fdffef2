/*
 * Declares the magnetic-stripe card detection call, which takes a timeout and an intent string and
 * returns card data through a caller byte array and an int-array length.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

public interface IMSR {

    /**
     * Card reading interface.
     *
     * @param timeout Timeout
     * @param credit  Card payment
     * @param result  Card detection mode
     * @param dataOut Returned data
     * @param outLen  Returned data length
     * @param intent  Intent data
     * @return Return code
     */
    public int cardReaderDetect(int timeout, int credit, int result, byte[] dataOut, int[] outLen, String intent) throws RemoteException;

}
