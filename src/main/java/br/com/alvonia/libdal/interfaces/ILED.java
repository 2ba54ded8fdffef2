/*
 * Declares LED control: one call switches the red, green, yellow and blue lights on or off
 * together and returns an int code.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

public interface ILED {

    /**
     * LED灯控制
     *
     * @param red    红灯：亮为true，灭为false
     * @param green  绿灯：亮为true，灭为false
     * @param yellow 黄灯：亮为true，灭为false
     * @param blue   蓝灯：亮为true，灭为false
     */
    public int led(boolean red, boolean green, boolean yellow, boolean blue) throws RemoteException;
}
