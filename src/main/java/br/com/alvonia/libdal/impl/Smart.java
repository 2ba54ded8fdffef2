/*
 * Adapts the terminal's card-reader services to the ISmart contract. One shared instance holds
 * binder handles for the system, contact IC, contactless, magnetic-stripe, PSAM and permission
 * services, all obtained from one device service. Every public method first calls reBindIfNeed,
 * which probes the system handle and rebuilds all handles on failure, and then isAllow, which
 * checks method support and the caller's permission before any reader is touched. The PSAM handle
 * is shared state: selecting PSAM 1 or 2 replaces it, and later resetEMV and APDU calls use
 * whichever reader was chosen last.
 */
package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.BankCard;
import br.com.alvonia.libdal.enums.CLReadCardType;
import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.ISmart;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.psam.AidlPsam;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.util.Arrays;

public class Smart implements ISmart {
    private static final String TAG = "DAL_LIB_Smart";
    /**
     * Static and overwritten by every getInstance call; checkPermission reads its package name, so
     * the permission checked is that of the context passed most recently.
     */
    private static Context mContext;
    /**
     * Number of reconnect attempts reBind makes; each failed attempt is followed by a one-second
     * pause, so a full failure blocks the calling thread for about three seconds.
     */
    private static final int MAX_TRY_TIMES = 3;
    private String cardIntentFilter = "com.tpos.cardinfo.callback";
    private String dataIntentFilter = "com.tpos.printerCard";
    private String cardDetec = "printer_c";
    /**
     * Binder handles built in the constructor and replaced together by reBind; aidlPsam is also
     * replaced whenever a PSAM reader is selected, and reBind resets it to PSAM reader 1.
     */
    AidlSystem aidlSystem;
    AidlICCard aidlSmart;
    AidlRFCard aidlRFCard;
    AidlMagCard aidlMagCard;
    AidlPsam aidlPsam;
    AidlPM aidlPm;
    /**
     * Set by getInstance and replaced by reBind; the PSAM selection code in openCloseCardReader
     * and scSendAPDU asks it for reader 1 or 2 directly.
     */
    private static AidlDeviceService mDeviceService;

    /**
     * Holds the single instance; the JVM creates it on the first access of Instance, which runs
     * the constructor once, so mDeviceService must already be set by then or every handle stays
     * null.
     */
    public static class SingletonHolder {
        public static Smart Instance = new Smart();
    }

    /**
     * Stores the context and service statically, then touches the holder; only the first call's
     * service feeds the constructor, and later calls change mContext and mDeviceService without
     * rebuilding the handles already held.
     */
    public static Smart getInstance(Context vContext, AidlDeviceService service) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = vContext;
        mDeviceService = service;
        return SingletonHolder.Instance;
    }

    /**
     * A failing getter stops the remaining assignments and leaves those handles null; the catch
     * keeps construction from failing, and if the system handle is among the nulls, the
     * NullPointerException in checkIfNeed triggers reBind on the first public call.
     */
    private Smart() {
        try {
            aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            aidlSmart = AidlICCard.Stub.asInterface(mDeviceService.getInsertCardReader());
            aidlRFCard = AidlRFCard.Stub.asInterface(mDeviceService.getRFIDReader());
            aidlMagCard = AidlMagCard.Stub.asInterface(mDeviceService.getMagCardReader());
            // Reader 1 is the default PSAM until openCloseCardReader or scSendAPDU selects
            // another.
            aidlPsam = AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(1));
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Up to MAX_TRY_TIMES times, fetches a fresh device service and rebuilds all six handles,
     * returning on the first attempt that completes without an exception; if every attempt fails
     * it returns silently, and callers go on with whatever handles the last partial attempt left.
     */
    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < MAX_TRY_TIMES) {
            try {
                mDeviceService =
                        AidlDeviceService.Stub.asInterface(
                                DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
                aidlSmart = AidlICCard.Stub.asInterface(mDeviceService.getInsertCardReader());
                aidlRFCard = AidlRFCard.Stub.asInterface(mDeviceService.getRFIDReader());
                aidlMagCard = AidlMagCard.Stub.asInterface(mDeviceService.getMagCardReader());
                aidlPsam = AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(1));
                aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
                BaseUtil.log(TAG, "reBindIfneed return");
                return;

            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
            }
            tryTimes++;
            BaseUtil.log(TAG, "reBindIfneed tryTimes=" + tryTimes);
            // The pause also runs after the last failed attempt; an interrupt is only logged and
            // the retries continue.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the probe call throws; because every exception is caught, a null
     * aidlSystem and a dead binder both count as needing a rebind.
     */
    private boolean checkIfNeed() {
        boolean isNeed = false;
        try {
            aidlSystem.checkBindTopUsdkService();

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.log(TAG, "checkIfNeed e is " + e);
            isNeed = true;
        }
        return isNeed;
    }

    /**
     * Must run before isAllow in every public method, because isAllow itself calls the system and
     * permission handles.
     */
    private void reBindIfNeed() {
        boolean isNeed = checkIfNeed();
        if (isNeed) {
            reBind();
        }
    }

    /**
     * 重置 IC 卡或 PSAM 卡的卡槽，并获得卡上电后的 ATR
     *
     * @param slot 卡槽号，0 为接触式 IC 卡，其他为 PSAM 卡
     * @param ATR  接收重置后的卡片数据
     * @param ATRLen 接收数据的长度
     * @return 错误代码 ResultCode
     */
    @Override
    public int resetEMV(int slot, byte[] ATR, int[] ATRLen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "cardType ==" + slot);
        isAllow("resetEMV", "customer");
        byte[] byteValues;
        // Slot 0 goes to the contact reader; any other slot resets the PSAM handle selected last
        // and always passes 0, so the slot number does not choose between PSAM 1 and 2.
        if(slot == 0){
            byteValues = aidlSmart.reset(slot);
        }else{
            byteValues = aidlPsam.reset(0);
        }

        // ATR must be at least as long as the returned bytes or arraycopy throws; a 12-byte answer
        // fills ATR[0..11] and sets ATRLen[0] to 12, while a null answer gives Fail and leaves
        // both untouched.
        if (byteValues != null) {
            System.arraycopy(byteValues, 0, ATR, 0, byteValues.length);
            ATRLen[0] = byteValues.length;
            return ResultCode.SUCCESS.getValue();
        }
        return ResultCode.Fail.getValue();
    }

    /**
     * 检测智能设备卡槽中是否有卡。只检测接触式 IC 卡卡座 没卡0 有卡1
     *
     * @return error code 错误代码
     */
    @Override
    public int iccDetect() throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "iccDetect");
        isAllow("iccDetect", "customer");
        // The reader is opened first and left open; the result is 1 only when open succeeds and a
        // card is present, otherwise 0, and never a ResultCode value.
        if(aidlSmart.open()){
            if(aidlSmart.isExist()){
                return 1;
            }
        }
        return 0;
    }

    /**
     * 打开或关闭读卡器
     *
     * @param readerType 1 IC 卡，2 非接触卡，4 磁条卡，16640 PSAM1，33024 PSAM2
     * @param operation 1 打开卡座，其他值关闭卡座
     * @return 错误代码 ResultCode
     */
    @Override
    public int openCloseCardReader(int readerType, int operation) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "readerType ==" + readerType + "operation=" + operation);
        isAllow("openCloseCardReader", "customer");
        // Only operation 1 opens; every other value, including 0 and negatives, takes the close
        // branch.
        if (operation == 1) {
            if (readerType == BankCard.CARD_NMODE_ICC.getValue()) {
                if (aidlSmart.open())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            } else if (readerType == BankCard.CARD_NMODE_PICC.getValue()) {
                if (aidlRFCard.open())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            }else if (readerType == BankCard.CARD_NMODE_MAG.getValue()) {
                if (aidlMagCard.open())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            }else if (readerType == BankCard.CARD_MODE_PSAM1.getValue()) {
                // Replaces the shared aidlPsam, so later resetEMV calls with a nonzero slot, and
                // scSendAPDU calls in a non-specific mode, use this reader.
                aidlPsam = AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(1));
                if (aidlPsam.open())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            }else if (readerType == BankCard.CARD_MODE_PSAM2.getValue()) {
                aidlPsam = AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(2));
                if (aidlPsam.open())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            }
        } else {
            if (readerType == BankCard.CARD_NMODE_ICC.getValue()) {
                if (aidlSmart.close())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            } else if (readerType == BankCard.CARD_NMODE_PICC.getValue()) {
                if (aidlRFCard.close())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            }else if (readerType == BankCard.CARD_NMODE_MAG.getValue()) {
                if (aidlMagCard.close())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            }else if (readerType == BankCard.CARD_MODE_PSAM1.getValue()) {
                // Closing also re-selects the handle, so after PSAM 2 is closed the shared handle
                // still points at reader 2.
                aidlPsam = AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(1));
                if (aidlPsam.close())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            }else if (readerType == BankCard.CARD_MODE_PSAM2.getValue()) {
                aidlPsam = AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(2));
                if (aidlPsam.close())
                    return ResultCode.SUCCESS.getValue();
                else
                    return ResultCode.Fail.getValue();
            }
        }
        // Reached when readerType matches none of the five modes, in either branch.
        return ResultCode.Fail.getValue();
    }

    /**
     * 发送 APDU 命令。
     *
     * @param cardMode  卡槽模式 BankCard 中的值
     * @param APDUIn  APDU 命令数据
     * @param APDUInLen  APDU 数据长度
     * @param APDUOut    响应 APDU 数据
     * @param APDUOutLen 接收响应 APDU 数据的长度
     * @return 错误代码，PSAM 不可用时为 -112，无响应时为 -109
     */
    @Override
    public int scSendAPDU(int cardMode, byte[] APDUIn, int APDUInLen, byte[] APDUOut, int[] APDUOutLen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "cardMode ==" + cardMode + "inData=" + new String(APDUIn) + "inLen =" + APDUInLen);
        isAllow("scSendAPDU", "customer");
        byte[] response;
        // Trims the buffer to APDUInLen bytes: a 20-byte buffer with APDUInLen 5 sends 5 bytes; a
        // length above the buffer size pads with zero bytes, and a negative length throws
        // NegativeArraySizeException.
        byte[] apdu = Arrays.copyOf(APDUIn, APDUInLen);
        // Both contact modes share the contact reader and the contactless mode uses the RF reader;
        // every other mode takes the PSAM path.
        if (cardMode == BankCard.CARD_MODE_ICC.getValue() || cardMode == BankCard.CARD_MODE_ICC_APDU.getValue()) {
            response = aidlSmart.apduComm(apdu);
        } else if (cardMode == BankCard.CARD_MODE_PICC.getValue()) {
            response = aidlRFCard.apduComm(apdu);
        } else {
            // The PSAM1 and PSAM2 APDU modes select their reader and keep it in the same shared
            // handle that openCloseCardReader sets.
            if (cardMode == BankCard.CARD_MODE_PSAM1_APDU.getValue()) {
                aidlPsam = AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(1));
            } else if (cardMode == BankCard.CARD_MODE_PSAM2_APDU.getValue()) {
                aidlPsam = AidlPsam.Stub.asInterface(mDeviceService.getPSAMReader(2));
            }
            // other modes use the PSAM reader selected last
            if (aidlPsam == null) {
                return CLReadCardType.NOSUPPORT;
            }
            response = aidlPsam.apduComm(apdu);
        }
        // APDUOut must hold the whole response or arraycopy throws; a null response returns
        // SEND_APDU_FAIL and leaves APDUOut and APDUOutLen unchanged.
        if(response!=null){
            System.arraycopy(response,0,APDUOut,0,response.length);
            APDUOutLen[0]=response.length;
            return ResultCode.SUCCESS.getValue();
        }
        return CLReadCardType.SEND_APDU_FAIL;
    }

    /**
     * The device-project support check runs before the permission check, and each throws a
     * RemoteException with its own message, so a refusal reaches callers as an exception rather
     * than a return code.
     */
    private void isAllow(String methodName, String permissionName) throws RemoteException {
        if (!MethodUtil.isSupport(getDeviceProject(), methodName))
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        if (!checkPermission(permissionName)) {
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
        }
    }

    /**
     * Reads the project name through the system service, with a fallback value;
     * MethodUtil.isSupport uses it to decide whether the named method is offered.
     */
    private String getDeviceProject() throws RemoteException {
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    /**
     * Defaults to allowed; the permission service is asked only when BaseUtil.isNeedPermission is
     * true, and it is given the package name of the stored context.
     */
    private boolean checkPermission(String permissionName) throws RemoteException {
        boolean result = true;
        if (BaseUtil.isNeedPermission()) {
            result = aidlPm.checkUseFunctionPermission(mContext.getPackageName(), permissionName);
            if (!result) {
                BaseUtil.log(TAG, "no Permission");
            }
        }
        return result;
    }

}
