/*
 * Exposes a contactless card reader through the ICl interface by forwarding each call to remote
 * reader, system, permission and shell-monitor services obtained from a device service. A single
 * shared instance is created lazily through SingletonHolder, using the context and device service
 * that getInstance stores in static fields just before it first touches the holder. Each interface
 * method first calls reBindIfNeed, which probes the system service and reacquires every remote
 * handle when the probe throws, then calls isAllow, which throws a RemoteException if the method
 * is unsupported on this device project or the caller lacks permission. Results reach callers
 * through caller-supplied output arrays plus a ResultCode value, and the two shell-monitor calls
 * pass their replies from a callback to the waiting caller through the shared mResultCode and
 * mResultData fields.
 */
package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.CLReadCardType;
import br.com.alvonia.libdal.enums.MifareType;
import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.ICl;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.HexUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor;
import com.topwise.cloudpos.aidl.shellmonitor.InstructionSendDataCallback;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Holds one set of remote handles shared by every caller; reBind replaces them together, and the
 * instance itself is never recreated.
 */
public class CL implements ICl {

    private static final String TAG = "DAL_LIB_CL";

    /**
     * Number of reacquisition attempts reBind makes; each failed attempt is followed by a
     * one-second pause, so a rebind that fails every time blocks for about three seconds.
     */
    private static final int MAX_TRY_TIMES = 3;

    private Thread mThread;
    /**
     * Reply payload written together with mResultCode by the shell-monitor callbacks; it keeps the
     * previous reply until the next callback overwrites it.
     */
    byte[] mResultData;
    /**
     * Loop condition for readCard's polling; readCard resets it to false on entry.
     */
    private boolean isStop = false;
    /**
     * Reply code written by the callbacks in m0GetSignData and getMifareType and read by those
     * methods after their latch is released; starts at -1.
     */
    int mResultCode = -1;
    AidlRFCard aidlCL;
    AidlPM aidlPm;
    AidlSystem aidlSystem;
    AidlShellMonitor aidlShellMonitor;
    /**
     * Static so that getInstance can set it before the holder class runs the constructor; reBind
     * replaces it with a freshly looked-up service.
     */
    private static AidlDeviceService mDeviceService = null;
    private static Context mContext = null;

    /**
     * Any failure here is only printed, leaving the affected handles null; the next interface call
     * then sees the probe in checkIfNeed throw on the null system handle and goes through reBind.
     */
    private CL() {
        try {
            aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            aidlCL = AidlRFCard.Stub.asInterface(mDeviceService.getRFIDReader());
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
            aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder idiom: Instance is initialized only when the holder class is first accessed, which
     * happens inside getInstance after the static fields are assigned.
     */
    public static class SingletonHolder{
        public static CL Instance = new CL();
    }

    /**
     * Every call overwrites the static context and device service, but only the first call's
     * service is used by the constructor; later calls return the same instance without rebuilding
     * its handles.
     */
    public static CL getInstance(Context context, AidlDeviceService deviceService) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        mDeviceService = deviceService;
        return SingletonHolder.Instance;
    }

    /**
     * 当设备重启或者service挂掉的时候，需要重写绑定
     * 绑定上api，重新获取设备service引用
     */
    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int times = 0;
        while (times < MAX_TRY_TIMES) {
            try {
                // Looks up the device service again and rebuilds all four handles from it; the
                // break on success skips the pause, while any exception counts one attempt and
                // waits one second before retrying. After three failures the method returns
                // without signalling, keeping whatever handles were assigned before the exception.
                mDeviceService = AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
                aidlCL = AidlRFCard.Stub.asInterface(mDeviceService.getRFIDReader());
                aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
                aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
                BaseUtil.log(TAG, "reBindIfneed return");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
                times++;
                BaseUtil.log(TAG, "reBindIfneed tryTimes=" + times);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns true whenever the probe throws, including a NullPointerException when aidlSystem was
     * never obtained, and false when it returns normally.
     */
    private boolean checkIfNeed() {
        //如果checkBindTopUsdkService因为service挂掉抛出异常
        try {
            aidlSystem.checkBindTopUsdkService();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.log(TAG, "checkIfNeed e is " + e);
            return true;
        }
    }

    private void reBindIfNeed() {
        if (checkIfNeed()) {
            reBind();
        }
    }

    /**
     * @param nDelayTimes 单位ms
     * @param outLength   1
     * @return 见ResultCode
     */
    @Override
    public int readCard(byte nCardType, int nCardMode, int nDelayTimes, byte[] outData, int[] outLength, String value) throws RemoteException {

        // Rebinding runs before the access check because isAllow itself calls the system and
        // permission services.
        reBindIfNeed();
        isAllow("readCard", "customer");
        int type = -1;
        isStop = false;
        BaseUtil.log(TAG, "readCard==cardType ==" + nCardType + "cardMode" + nCardMode + "timeOut" + nDelayTimes + "packageName" + value);
        long startTime = System.currentTimeMillis();
        // Polls until a card appears, the elapsed time exceeds nDelayTimes, or a remote call
        // fails. The comparison is strict, so with nDelayTimes of 0 one open-and-detect attempt
        // still runs if the first check falls within the same millisecond as the start.
        while (!isStop) {
            if ((System.currentTimeMillis() - startTime) > nDelayTimes) {
                // A timeout is still reported as SUCCESS, so callers must inspect outData[0],
                // which holds READ_TIMEOUT; the reader is closed before returning.
                type = CLReadCardType.READ_TIMEOUT;
                outData[0] = (byte) type;
                outLength[0] = 0x01;
                aidlCL.close();
                return ResultCode.SUCCESS.getValue();
            }
            try {
                // The reader is opened on every pass; a false return or an absent card simply
                // moves on to the next pass until the time limit.
                boolean flag = aidlCL.open();
                BaseUtil.log(TAG, "flag ==" + flag);
                if (flag) {
                    boolean bResult = aidlCL.isExist();
                    BaseUtil.log(TAG, "bResult ==" + bResult);
                    if (bResult) {
                        type = aidlCL.getCardType();
                        BaseUtil.log(TAG, "type ==" + type);
                        // Raw reader types are folded into one result byte: 1, 2 and 3 become
                        // ICCARD_DETECTED, 0x20 and 0x82 become M1_S50, 0x40 and 0x83 become
                        // M1_S70, 0x70 DESFIRE, 0xFF MULTI_DETECTED, 0x50 and 0x51 UL_NTAG203, and
                        // anything else READ_FAILD, each with length 1. The reader stays open on
                        // this path.
                        if ((type == 1) || (type == 2) || (type == 3)) {
                            outData[0] = CLReadCardType.ICCARD_DETECTED;
                            outLength[0] = 0x01;
                        } else if (type == 0x20) {
                            outData[0] = CLReadCardType.M1_S50;
                            outLength[0] = 0x01;
                        } else if (type == 0x40) {
                            outData[0] = CLReadCardType.M1_S70;
                            outLength[0] = 0x01;
                        } else if (type == 0x70) {
                            outData[0] = CLReadCardType.DESFIRE;
                            outLength[0] = 0x01;
                        } else if (type == 0x83) {
                            outData[0] = CLReadCardType.M1_S70;
                            outLength[0] = 0x01;
                        } else if (type == 0x82) {
                            outData[0] = CLReadCardType.M1_S50;
                            outLength[0] = 0x01;
                        } else if (type == 0xFF) {
                            outData[0] = CLReadCardType.MULTI_DETECTED;
                            outLength[0] = 0x01;
                        } else if (type == 0x50 || type == 0x51) {
                            outData[0] = CLReadCardType.UL_NTAG203;
                            outLength[0] = 0x01;
                        } else {
                            outData[0] = CLReadCardType.READ_FAILD;
                            outLength[0] = 0x01;
                        }
                        return ResultCode.SUCCESS.getValue();
                    }
                }
            } catch (RemoteException e1) {
                // A remote failure closes the reader and returns Fail, unlike the timeout path,
                // which returns SUCCESS.
                outData[0] = CLReadCardType.READ_FAILD;
                outLength[0] = 0x01;
                aidlCL.close();
                e1.printStackTrace();
                return ResultCode.Fail.getValue();
            }
        }
        isStop = true;
        byte[] realData = new byte[outLength[0]];
        System.arraycopy(outData, 0, realData, 0, outLength[0]);
        BaseUtil.log(TAG, "outData ==" + HexUtil.bcd2str(realData));
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int getCardSNFunction(byte[] outData, int[] outLength) throws RemoteException {
        reBindIfNeed();
        isAllow("getCardSNFunction", "customer");
        byte[] uid = aidlCL.getUID();
        if (uid != null) {
            // The UID from the reader is copied without its last byte: a 5-byte UID yields
            // outLength 4 and bytes 0 to 3, so outData must hold at least uid.length - 1 bytes.
            outLength[0] = uid.length - 1;
            System.arraycopy(uid, 0, outData, 0, uid.length - 1);
            byte[] realData = new byte[outLength[0]];
            System.arraycopy(outData, 0, realData, 0, realData.length);
            BaseUtil.log(TAG, "outData ==" + HexUtil.bcd2str(realData));
            return ResultCode.SUCCESS.getValue();
        }
        else {
            return ResultCode.Fail.getValue();
        }
    }

    @Override
    public int readContactlessInfo(byte[] outData, int[] outLength) throws RemoteException {
        reBindIfNeed();
        isAllow("readContactlessInfo", "customer");
        String cardArray = "";
        int mCardlength = 1;
        byte[] mCardSendSsn = null;
        byte[] mCardSendSsnLen = null;
        byte tagLengthValue = -1;
        byte[] uId = aidlCL.getUID();
        if (uId == null) {
            return ResultCode.Fail.getValue();
        }
        // The answer-to-reset is taken after a reset for the current card type; its length is
        // stored in one byte as the length field of the ATR tag built below.
        byte[] retAtr = aidlCL.reset(aidlCL.getCardType());
        if (retAtr == null) {
            return ResultCode.Fail.getValue();
        }
        byte[] retAtrLen = new byte[1];
        retAtrLen[0] = (byte) (retAtr.length);
        //判断不同类型的卡片
        switch (aidlCL.getCardType()) {
            // For card type 1 the reply is built as hex text: a fixed 0000 prefix, tag 41 with a
            // fixed length of 02 and the ATQA, tag 42 holding the last UID byte, tag 43 with the
            // ATR length and ATR, and tag 44 with the remaining UID bytes. For a 5-byte UID, tag
            // 44 carries length 04 and UID bytes 0 to 3, and tag 42 carries byte 4.
            case 1:
                mCardlength = 1;
                byte[] atqa = aidlCL.getATQA();
                if (atqa == null) {
                    return ResultCode.Fail.getValue();
                }
                byte[] mCard_TypeA_UId = new byte[uId.length - mCardlength];
                tagLengthValue = (byte) (uId.length - mCardlength);
                System.arraycopy(uId, 0, mCard_TypeA_UId, 0, uId.length - mCardlength);
                mCardSendSsnLen = new byte[1];
                mCardSendSsnLen[0] = tagLengthValue;
                byte[] uIdValue = new byte[1];
                uIdValue[0] = uId[uId.length - mCardlength];
                cardArray = "0000" + "4102" + HexUtil.bytesToHexString(atqa) + "4201" +
                        HexUtil.bytesToHexString(uIdValue) + "43" + HexUtil.bytesToHexString(retAtrLen) + HexUtil.bytesToHexString(retAtr) +
                        "44" + HexUtil.bytesToHexString(mCardSendSsnLen) + HexUtil.bytesToHexString(mCard_TypeA_UId);
                break;
            // For card type 2, tag 51 carries 0x50 followed by the whole UID, prefixed with that
            // value's length, tag 52 carries the first four UID bytes with length 04, and tag 53
            // carries the ATR. A 4-byte UID gives tag 51 a length of 05, and this branch needs a
            // UID of at least four bytes.
            case 2:
                byte[] mCard_TypeB_UId = new byte[4];
                System.arraycopy(uId, 0, mCard_TypeB_UId, 0, 4);
                mCardSendSsnLen = new byte[1];
                mCardSendSsnLen[0] = (byte) 4;
                byte[] tagValue = new byte[uId.length + 1];
                tagValue[0] = (byte) 0x50;
                System.arraycopy(uId, 0, tagValue, 1, uId.length);
                mCardSendSsn = new byte[1];
                mCardSendSsn[0] = (byte) tagValue.length;
                cardArray = "0000" + "51" + HexUtil.bytesToHexString(mCardSendSsn) + HexUtil.bytesToHexString(tagValue) + "52" + HexUtil.bytesToHexString(mCardSendSsnLen) + HexUtil.bytesToHexString(mCard_TypeB_UId) + "53" + HexUtil.bytesToHexString(retAtrLen) + HexUtil.bytesToHexString(retAtr);
                break;
            default:
                break;
        }
        // The hex text is converted to bytes and prefixed with one byte holding their count, so 20
        // encoded bytes give outLength 21 with outData[0] equal to 20. That count byte is also the
        // copy length, so the body must stay under 128 bytes to be a valid signed length, and
        // outData must fit the whole result.
        byte[] cardTaskArray = new byte[HexUtil.hexStringToByteArray(cardArray).length + 1];
        cardTaskArray[0] = (byte) HexUtil.hexStringToByteArray(cardArray).length;
        System.arraycopy(HexUtil.hexStringToByteArray(cardArray), 0, cardTaskArray, 1, cardTaskArray[0]);
        System.arraycopy(cardTaskArray, 0, outData, 0, cardTaskArray.length);
        outLength[0] = cardTaskArray.length;
        BaseUtil.log(TAG, "outData ==" + HexUtil.bcd2str(outData) + "length ==" + outLength[0]);
        return ResultCode.SUCCESS.getValue();
    }

    /**
     * m0 卡片认证
     * @param keyValue 秘钥
     * @param keyType 秘钥类型
     * @param sn 卡号
     * @param snLen 卡号长度
     * @return 见{@link ResultCode}
     */
    @Override
    public int m0CardKeyAuth(byte[] keyValue, int keyType, byte[] sn, int[] snLen) throws RemoteException {
        reBindIfNeed();

        isAllow("m0CardKeyAuth", "customer");
        int type = aidlCL.getCardType();
        byte[] result = aidlCL.reset(type);
        int nReturn;

        if (result == null) {
            return ResultCode.Fail.getValue();
        } else {
            // When the reset reply is longer than four bytes, the four bytes ending just before
            // its last byte are used as the serial, so a 7-byte reply gives bytes 2 to 5; shorter
            // replies are passed whole.
            if (result.length > 4) {
                byte[] tempSn = new byte[4];
                System.arraycopy(result,result.length - 5,tempSn,0,4);
                nReturn = aidlCL.auth((byte)0,(byte)1,keyValue,tempSn );
            }
            else {
                nReturn = aidlCL.auth((byte)0,(byte)1,keyValue,result );
            }

            // Zero from the reader maps to SUCCESS; any other reader code is returned unchanged to
            // the caller.
            if (nReturn == 0) {
                return ResultCode.SUCCESS.getValue();
            }
            else{
                return nReturn;
            }

        }
    }

    @Override
    public int m1CardKeyAuth(int nKeyType, byte[] key, int keyLen, int blockNum, byte[] ssn, int ssnLen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "m1CardKeyAuth==" + "keyType =" + nKeyType + "keyLen=" + keyLen
                + "blockNum=" + blockNum + "sn=" + new String(ssn) + "snLen =" + ssnLen);
        isAllow("m1CardKeyAuth", "customer");
        int type = aidlCL.getCardType();
        // The card is reset before authenticating, but the reset reply is discarded and the serial
        // comes from the caller instead.
        aidlCL.reset(type);
        byte[] keyByte = new byte[keyLen];
        byte[] ssnByte = new byte[4];
        System.arraycopy(key, 0, keyByte, 0, keyLen);
        // The serial is normalised to four bytes: exactly four are copied as they are, a longer
        // serial contributes the four bytes ending just before its last byte (ssnLen 7 gives bytes
        // 2 to 5), and a shorter one leaves the buffer as zeros.
        if (ssnLen == 4) {
            System.arraycopy(ssn, 0, ssnByte, 0, ssnLen);
        } else if (ssnLen > 4) {
            System.arraycopy(ssn, ssnLen - 5, ssnByte, 0, 4);
        }
        BaseUtil.log(TAG, HexUtil.bytesToHexString(ssnByte));

        // Key type 0x0a maps to 0 and 0x0b to 1; any other value falls back to 0.
        byte keyType = 0x00;
        switch (nKeyType) {
            case 0x0a:  //a秘钥
                keyType = 0x00;
                break;
            case 0x0b:  //b秘钥
                keyType = 0x01;
                break;
            default:
                break;
        }
        // The reader's auth code is returned directly rather than mapped to a ResultCode.
        return aidlCL.auth(keyType, (byte) blockNum, keyByte, ssnByte);
    }

    @Override
    public int m1CardReadBlockData(int blockNum, byte[] outData, int[] outLen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "m1CardReadBlockData==" + "blocknum =" + blockNum);
        isAllow("m1CardReadBlockData", "customer");
        // Blocks are read as a fixed 16 bytes, so outData needs room for 16, and outLen is always
        // 16 on success.
        byte[] blockData = new byte[16];
        if (aidlCL.readBlock((byte) blockNum, blockData) == 0) {
            outLen[0] = 16;
            System.arraycopy(blockData, 0, outData, 0, 16);
            return ResultCode.SUCCESS.getValue();
        }
        return ResultCode.Fail.getValue();
    }

    @Override
    public int m1CardWriteBlockData(int blockNum, int dataLen, byte[] inData) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "m1CardWriteBlockData==" + "blockNum =" + blockNum + "dataLen=" + dataLen + "inData=" + new String(inData));
        isAllow("m1CardWriteBlockData", "customer");
        // The reader's return code is passed back unchanged; dataLen is only logged, and the whole
        // inData array is sent.
        return aidlCL.writeBlock((byte) blockNum, inData);
    }

    @Override
    public int m1CardValueOperation(int operType, int operBlockNum, int operAmount, int operWriteNum) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "m1CardValueOperation==" + "operType =" + operType + "operBlockNum=" + operBlockNum + "operAmount=" + operAmount + "operWriteNum" + operWriteNum);
        isAllow("m1CardValueOperation", "customer");
        int retCode = -1;
        // Operation 0x2b adds and 0x2d subtracts operAmount on the block; any other type leaves
        // retCode at -1, which maps to Fail. operWriteNum is only logged.
        switch (operType) {
            case 0x2b:
                retCode = aidlCL.addValue((byte) operBlockNum, HexUtil.int2bytesNew(operAmount));

                break;
            case 0x2d:
                retCode = aidlCL.reduceValue((byte) operBlockNum, HexUtil.int2bytesNew(operAmount));
                break;
            default:
                break;
        }
        if (retCode == 0) {
            return ResultCode.SUCCESS.getValue();
        }
        return ResultCode.Fail.getValue();

    }

    @Override
    public int ultralightCardValueOperation(int operType, int operBlockNum, int operAmount, int operWriteNum) throws RemoteException {
        reBindIfNeed();
        isAllow("ultralightCardValueOperation", "customer");
        /***
         * 1、读当前值，并改变相应的值
         * 2、值改变后，写回对应的块
         * */
        int retCode = -1;
        byte[] result = new byte[16];
        retCode = aidlCL.readBlock((byte) operBlockNum, result);
        if (retCode == 0) {  //读块成功，开始操作
            int byteNum = 0;
            int carry = 0;
            int temp;
            // The block's 16 bytes are treated as one little-endian number: bytes 0 to 3 are
            // combined with the matching byte of operAmount, and every byte with the carry or
            // borrow from the byte before. Any operType other than 0x2b subtracts. Adding 1 to a
            // block starting FF 00 gives 00 01, since 0xFF + 1 = 0x100 sets the carry into byte 1.
            for (; byteNum < 16; ++byteNum) {
                if (byteNum < 4) {
                    switch (operType) {
                        case 0x2b:
                            temp = (result[byteNum] & 0xff) + ((operAmount >> (byteNum * 8)) & 0xff) + carry;
                            break;
                        default:
                            temp = (result[byteNum] & 0xff) - ((operAmount >> (byteNum * 8)) & 0xff) - carry;
                            break;
                    }

                } else {
                    switch (operType) {
                        case 0x2b:
                            temp = (result[byteNum] & 0xff) + carry;
                            break;
                        default:
                            temp = (result[byteNum] & 0xff) - carry;
                            break;
                    }
                }
                // 进位（加）或借位（减）
                if (temp > 0xff || temp < 0) carry = 1;
                else carry = 0;
                // The cast keeps the low eight bits, so a borrowed result of -1 is stored as 0xFF.
                result[byteNum] = (byte) temp;
            }

            // The block is written back only when the read succeeded; the write's result then
            // decides between SUCCESS and Fail.
            retCode = aidlCL.writeBlock((byte) operBlockNum, result);
        }

        if (retCode == 0) {
            return ResultCode.SUCCESS.getValue();
        }

        return ResultCode.Fail.getValue();
    }

    @Override
    public int NFCTagReadBlock(int tagId, byte[] blockData, int[] outLen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "NFCTagReadBlock==tagId =" + tagId);
        isAllow("NFCTagReadBlock", "customer");
        // Uses the same fixed 16-byte block size as m1CardReadBlockData, with tagId passed as the
        // block number.
        byte[] outData = new byte[16];
        int retCode = aidlCL.readBlock((byte) tagId, outData);
        if (retCode == 0) {
            outLen[0] = 16;
            System.arraycopy(outData, 0, blockData, 0, 16);
            return ResultCode.SUCCESS.getValue();
        }
        return ResultCode.Fail.getValue();
    }

    @Override
    public int NFCTagWriteBlock(int tagId, byte[] inData) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "NFCTagWriteBlock==tagId =" + tagId);
        isAllow("NFCTagWriteBlock", "customer");

        // Only tag numbers 0 to 16 inclusive are written; other values return Fail without
        // touching the card.
        if (tagId > 16 || tagId < 0) {
            return ResultCode.Fail.getValue();

        }
        return aidlCL.writeBlock((byte) tagId, inData);
    }

    @Override
    public int m0GetSignData(int length, byte[] outData, int[] outLen) throws RemoteException {
        reBindIfNeed();
        isAllow("m0GetSignData", "customer");
        int type = aidlCL.getCardType();
        // The card is reset before the shell-monitor instruction is sent.
        aidlCL.reset(type);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        byte[] params = {0x3c, 0x00};
        // The instruction is asynchronous: the callback stores its code and payload in the shared
        // fields and releases the latch, while the caller waits on await with no timeout, so this
        // call blocks until the reply arrives.
        aidlShellMonitor.sendIns((byte) 0x06, (byte) 0x66, (byte) 0x05, (byte) 0x02, params, new InstructionSendDataCallback.Stub() {
            @Override
            public void onReceiveData(byte resultCode, byte[] data) throws RemoteException {
                mResultCode = resultCode;
                mResultData = data;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only a zero reply code copies the payload, and outData must be at least as long as the
        // reply.
        if (mResultCode == 0) {
            outLen[0] = mResultData.length;
            System.arraycopy(mResultData, 0, outData, 0, mResultData.length);
            return ResultCode.SUCCESS.getValue();
        }
        return ResultCode.Fail.getValue();
    }

    @Override
    public int CLSendAPDU(int timeout, byte[] inData, int inLen, byte[] apduRet, int[] apduRetLen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "CLSendAPDU==cardMode =" + timeout + "inData=" + new String(inData) + "inLen=" + inLen);
        isAllow("CLSendAPDU", "customer");
        // Only the first inLen bytes of inData are sent; Arrays.copyOf pads with zeros if inLen
        // exceeds the array. The timeout argument is only logged.
        byte[] data = aidlCL.apduComm(Arrays.copyOf(inData, inLen));
        if (data != null) {
            apduRetLen[0] = data.length;
            BaseUtil.log(TAG, "apduRet" + HexUtil.bytesToHexString(data));

            System.arraycopy(data, 0, apduRet, 0, data.length);
            BaseUtil.log(TAG, "outData" + HexUtil.bytesToHexString(apduRet));
            return ResultCode.SUCCESS.getValue();
        }

        return ResultCode.Fail.getValue();
    }

    @Override
    public MifareType getMifareType() throws RemoteException {
        reBindIfNeed();
        isAllow("getMifareType", "customer");
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        byte[] params = {0x00, 0x11, 0x03};
        // Uses the same callback-and-latch handshake as m0GetSignData, with different instruction
        // bytes and parameters, to fill mResultCode and mResultData.
        aidlShellMonitor.sendIns((byte) 0x06, (byte) 0x66, (byte) 0x03, (byte) 0x03, params, new InstructionSendDataCallback.Stub() {
            @Override
            public void onReceiveData(byte resultCode, byte[] data) throws RemoteException {
                mResultCode = resultCode;
                mResultData = data;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A reply code of -109 is reported as MULTI_CRAD before the success check.
        if (-109 == mResultCode) {
            return MifareType.MULTI_CRAD;
        }
        if (mResultCode == 0) {
            if (mResultData == null) return MifareType.UNKNOWN;
            // The first payload byte selects the type: 0x00 to 0x07 map in order to CLASSIC_1K,
            // CLASSIC_4K, ULTRALIGHT, ULTRALIGHT_C, ULTRALIGHT_EV1, MINI, DESFIRE and PLUS, while
            // the characters A, B and C and every other value give UNKNOWN.
            switch (mResultData[0]) {
                case 'A':
                case 'B':
                case 'C':
                    return MifareType.UNKNOWN;
                case 0x00:
                    return MifareType.CLASSIC_1K;
                case 0x01:
                    return MifareType.CLASSIC_4K;
                case 0x02:
                    return MifareType.ULTRALIGHT;
                case 0x03:
                    return MifareType.ULTRALIGHT_C;
                case 0x04:
                    return MifareType.ULTRALIGHT_EV1;
                case 0x05:
                    return MifareType.MINI;
                case 0x06:
                    return MifareType.DESFIRE;
                case 0x07:
                    return MifareType.PLUS;
                default:
                    return MifareType.UNKNOWN;
            }
        }
        return MifareType.UNKNOWN;
    }

    @Override
    public int closeCL() throws RemoteException {
        reBindIfNeed();
        isAllow("closeCL", "customer");
        // A false return from close yields Fail.
        if (aidlCL.close()) {
            return ResultCode.SUCCESS.getValue();
        }
        return ResultCode.Fail.getValue();
    }

    @Override
    public byte[] reset() throws RemoteException {
        reBindIfNeed();
        isAllow("reset", "customer");
        // Returns the reader's reset reply for whichever card type the reader currently reports,
        // without inspecting it.
        return aidlCL.reset(aidlCL.getCardType());
    }

    /**
     * 验证权限
     * @param name
     * @param level
     * @throws RemoteException
     */
    private void isAllow(String name, String level) throws RemoteException {
        // The support check runs before the permission check, and each failure throws a
        // RemoteException with its own message, so callers see an exception rather than a
        // ResultCode.
        if (!MethodUtil.isSupport(getDeviceProject(), name)) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        }
        if (!checkPermission(level)) {
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
        }
    }

    /**
     * 需要权限控制项目验证
     *
     * @return
     * @throws RemoteException
     */
    private String getDeviceProject() throws RemoteException {
        // Reads the device project property, falling back to the default given here when it is
        // unset.
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    /**
     * 验证权限
     * @param function
     * @return
     * @throws RemoteException
     */
    private boolean checkPermission(String function) throws RemoteException {
        // The permission service is queried only when BaseUtil reports that permissions are
        // enforced; otherwise every call passes. The check uses the package name of the context
        // last passed to getInstance.
        if (BaseUtil.isNeedPermission()) {
            if (!aidlPm.checkUseFunctionPermission(mContext.getPackageName(), function)) {
                BaseUtil.log(TAG, "no Permission");
                return false;
            }
        }
        return true;
    }
}
