/*
 * Mutable holder that stores the given byte array reference without copying it.
 */
package br.com.alvonia.libdal.util;

public class BytesTypeValue {

    private byte[] mData;

    public void setData(byte[] pData) {
        this.mData = pData;
    }

    public byte[] getData() {
        return mData;
    }
}
