/*
 * Declares the buzzer call, which takes a mode and a duration in milliseconds and returns an int.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

public interface IAudio {

    /**
     * 进行蜂鸣操作
     * @param mode 蜂鸣模式
     * @param timeout 时间毫秒
     */
    int buzzer(int mode, int timeout) throws RemoteException;
}
