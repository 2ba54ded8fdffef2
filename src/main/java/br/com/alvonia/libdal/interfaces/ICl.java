/*
 * Declares the contactless reader operations handed out by IDAL.getCL. These cover APDU exchange,
 * card serial and type queries, Mifare M1 key authentication with block read, write and value
 * operations, M0 authentication and signature reads, NFC tag block access, Ultralight value
 * operations, card-info reads, slot reset and a timed card read. Methods report their outcome as
 * an int result code and return data through caller-supplied byte arrays, with lengths passed back
 * in int arrays; getMifareType and reset instead return their value directly. Every method
 * declares RemoteException, so callers must handle a failure of the remote service on any call.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

import br.com.alvonia.libdal.enums.MifareType;

/**
 * Input lengths travel as separate int arguments next to their arrays, as in CLSendAPDU and
 * m1CardKeyAuth, while output lengths come back in int arrays, as in CLSendAPDU and
 * NFCTagReadBlock.
 */
public interface ICl {

    /**
     * Takes no arguments and reports its outcome only through the int result.
     */
    int closeCL() throws RemoteException;

    /**
     * 获取SN信息
     *
     * @param CSNIn    命令数据
     * @param CSNInLen 命令数据长度
     * @return SN信息
     */
    public int getCardSNFunction(byte[] CSNIn, int[] CSNInLen) throws RemoteException;

    /**
     * 获取 Mifare 卡类型
     *
     * @return 类型
     */
    public MifareType getMifareType() throws RemoteException;

    /**
     * CL模组的操作类接口
     *
     * @param cardType   Card type
     * @param apduIn     Command data
     * @param apduInLen  Command data length
     * @param apduOut    Response data
     * @param ApduOutLen Response data length
     * @return Return result
     */
    public int CLSendAPDU(int cardType, byte[] apduIn, int apduInLen, byte[] apduOut, int[] ApduOutLen) throws RemoteException;

    /**
     * M1卡块身份验证
     *
     * @param mode        密钥模式
     * @param passWordIn  密钥信息
     * @param blockAddr   要进行校验的块地址
     * @param passWordLen 密钥长度
     * @param uid         UID值
     * @param uidLen      UID长度
     * @return Return result
     */
    public int m1CardKeyAuth(int mode, byte[] passWordIn, int blockAddr, int passWordLen, byte[] uid, int uidLen) throws RemoteException;

    /**
     * M1卡块数据读取
     *
     * @param blockAddr      要进行读取的块地址
     * @param dataDateOut    读取的数据
     * @param dataDateOutLen 读取的数据长度
     * @return Return result
     */
    public int m1CardReadBlockData(int blockAddr, byte[] dataDateOut, int[] dataDateOutLen) throws RemoteException;

    /**
     * M1卡块数据写入
     *
     * @param blockAddr    要进行写入的块地址
     * @param dataBlockLen 数据长度
     * @param dataDateIn   需要写入的数据
     * @return Return result
     */
    public int m1CardWriteBlockData(int blockAddr, int dataBlockLen, byte[] dataDateIn) throws RemoteException;

    /**
     * M1卡值块操作
     *
     * @param mode       操作模式
     * @param sourceAddr 源地址
     * @param blockAddr  要进行操作的块地址
     * @param dataValue  数值
     * @return Return result
     */
    public int m1CardValueOperation(int mode, int sourceAddr, int blockAddr, int dataValue) throws RemoteException;


    /**
     * M0 Card key authentication
     *
     * @param passWordIn  The password
     * @param passWordLen Password length
     * @param authOut     Returned data
     * @param authOutLen  Returned data length
     * @return The result code
     */
    public int m0CardKeyAuth(byte[] passWordIn, int passWordLen, byte[] authOut, int[] authOutLen) throws RemoteException;

    /**
     * M0 Card signature data
     *
     * @param addr          Block address to be read
     * @param keySignOut    Signature data
     * @param keySignOutLen Signature data length
     * @return The result code
     */
    public int m0GetSignData(int addr, byte[] keySignOut, int[] keySignOutLen) throws RemoteException;

    /**
     * NFC tag block reading
     *
     * @param blockAddr      Block address to be read
     * @param dataDateOut    data returned
     * @param dataDateOutLen Length Data returned
     * @return return
     */
    public int NFCTagReadBlock(int blockAddr, byte[] dataDateOut, int[] dataDateOutLen) throws RemoteException;


    /**
     * NFC tag block writing
     *
     * @param blockAddr  Block address to be written
     * @param dataDateIn Data to be written
     * @return Return Code
     */
    public int NFCTagWriteBlock(int blockAddr, byte[] dataDateIn) throws RemoteException;

    /**
     * Ultralight Card Value Operation
     *
     * @param mode       Operation mode
     * @param sourceAddr Source address block
     * @param blockAddr  Target address block
     * @param dataValue  Value to be applied
     * @return Return result
     */
    public int ultralightCardValueOperation(int mode, int sourceAddr, int blockAddr, int dataValue) throws RemoteException;

    /**
     * Contactless card information
     *
     * @param cardInfoOut Card information
     * @param byteLen     Card information length
     * @return Return information
     */
    public int readContactlessInfo(byte[] cardInfoOut, int[] byteLen) throws RemoteException;

    /**
     * Reset RF card slot.
     *
     * @return Reset data
     */
    public byte[] reset() throws RemoteException;

    /**
     * Card reading interface.
     *
     * @param mode    Card detection mode
     * @param credit  Card payment
     * @param timeout Timeout
     * @param result  Returned data
     * @param byteLen Returned data length
     * @param emv     Emv parameter
     * @return Return code
     */
    public int readCard(byte mode, int credit, int timeout, byte[] result, int[] byteLen, String emv) throws RemoteException;

}
