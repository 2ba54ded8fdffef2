/*
 * Declares the contact and PSAM card slot operations: resetting a slot to get its ATR, opening or
 * closing a reader, detecting a contact card and exchanging APDUs. Data returns through caller
 * arrays, with lengths in int arrays. Smart implements it and also runs device-support and
 * permission checks, which throw RemoteException when they fail.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

/**
 * Parameter names differ from Smart's: cardType and mode here are readerType and operation there.
 */
public interface ISmart {

    /**
     * 重置 IC 卡或 PSAM 卡的卡槽，并获得卡上电后的 ATR
     *
     * @param slot 卡槽号
     * @param ATR  接收重置后的卡片数据
     * @param ATRLen 接收数据的长度
     * @return 错误代码 ResultCode
     */
    public int resetEMV(int slot, byte[] ATR, int[] ATRLen) throws RemoteException;
    /**
     * 打开或关闭读卡器
     *
     * @param cardType 卡座类型 1 IC 卡，2 非接触卡，4 磁条卡，16640 PSAM1，33024 PSAM2
     * @param mode 1 打开卡座，其他值关闭卡座
     * @return error code 错误代码 ResultCode
     */
    public int openCloseCardReader(int cardType,int mode) throws RemoteException;
    /**
     * 检测智能设备卡槽中是否有卡。 没卡0 有卡1
     *
     * @return error code 错误代码
     */
    public int iccDetect() throws RemoteException;
    /**
     * 发送 APDU 命令。
     *
     * @param cardMode  卡槽模式
     * @param APDUIn  APDU 命令数据
     * @param APDUInLen  APDU 数据长度
     * @param APDUOut    响应 APDU 数据
     * @param APDUOutLen 接收响应 APDU 数据的长度
     * @return 错误代码
     */
    int scSendAPDU(int cardMode, byte[] APDUIn, int APDUInLen, byte[] APDUOut, int[] APDUOutLen) throws RemoteException;

}
