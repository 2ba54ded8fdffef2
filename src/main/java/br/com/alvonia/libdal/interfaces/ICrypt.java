/*
 * Declares random-number generation: the caller passes the wanted length and a byte array to
 * receive the bytes, and gets an int result.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

public interface ICrypt {
    /**
     * Generate a random number.
     *
     * @param length 随機值 長度
     * @param RnData 随機值
     * @return Return result
     */
    public int genereateRandomNum(int length, byte[] RnData) throws RemoteException;
}
