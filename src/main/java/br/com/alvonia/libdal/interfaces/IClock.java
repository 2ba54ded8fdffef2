/*
 * Declares clock control: reading and writing the date and time as raw byte buffers, switching
 * automatic time-zone sync, setting the zone from a java.util.TimeZone, and choosing the time
 * source from CLOCK_e_ProvidedTime. The getter and setter both return an int code and exchange the
 * time through a caller byte array, while the sync and source calls return nothing.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

import br.com.alvonia.libdal.enums.CLOCK_e_ProvidedTime;

import java.util.TimeZone;

public interface IClock {

    /**
     * 系统上获取时间
     *
     * @return 时间
     */
    public int getDateTime(byte[] time) throws RemoteException;

    /**
     * 设置时间
     *
     * @param time 时间
     * @return 时间
     */
    public int setDateTime(byte[] time) throws RemoteException;

    /**
     * 选择自动时区同步
     *
     * @param flag true 同步 false 不同步
     */
    public void autoTimeZoneEnable(boolean flag) throws RemoteException;

    /**
     * 时区设置
     *
     * @param tz 时区
     * @return Error code
     */
    public int timeZoneSet(TimeZone tz) throws RemoteException;

    /**
     * 设置时间来源
     *
     * @param clkpro 时间来源
     */
    public void setProvidedTime(CLOCK_e_ProvidedTime clkpro) throws RemoteException;
}
