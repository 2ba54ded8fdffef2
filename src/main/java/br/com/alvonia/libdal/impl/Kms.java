package br.com.alvonia.libdal.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Button;

import br.com.alvonia.libdal.enums.Core;
import br.com.alvonia.libdal.enums.EccCurveID;
import br.com.alvonia.libdal.enums.Key;
import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.ICallbackListener;
import br.com.alvonia.libdal.interfaces.IKMS;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.HexUtil;
import br.com.alvonia.libdal.util.InsCodeDef;
import br.com.alvonia.libdal.util.MethodUtil;
import br.com.alvonia.libdal.util.MyPinInputCallBack;
import br.com.alvonia.libdal.util.PinpadUtil;
import br.com.alvonia.libdal.util.SysmmCrypto;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.keymanager.AidlKeyManager;
import com.topwise.cloudpos.aidl.keymanager.AsymmetricKey;
import br.com.alvonia.libdal.util.BytesTypeValue;
import com.topwise.cloudpos.aidl.keymanager.DukptKeyType;
import com.topwise.cloudpos.aidl.keymanager.IncreaseMode;
import com.topwise.cloudpos.aidl.keymanager.KeyType;
import com.topwise.cloudpos.aidl.keymanager.KeyUsage;
import com.topwise.cloudpos.aidl.keymanager.SymAlgType;
import com.topwise.cloudpos.aidl.keymanager.Tr31Mode;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor;
import com.topwise.cloudpos.aidl.shellmonitor.InstructionSendDataCallback;
import com.topwise.cloudpos.aidl.system.AidlSystem;
import com.topwise.cloudpos.struct.BytesUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * One instance serves every caller: getInstance hands out SingletonHolder.Instance, and every
 * public method works on the shared handle and result fields below.
 */
public class Kms implements IKMS {

    /**
     * reBind makes at most this many attempts and sleeps one second after each failed one, so a
     * service that never answers holds the caller for about three seconds.
     */
    private static final int MAX_TRY_TIMES = 3;
    private static final String TAG = "DAL_LIB_KMS";
    /**
     * Overwritten by every getInstance call. checkPermission reads its package name, so the
     * context passed most recently decides whose permission is checked.
     */
    private static Context mContext = null;
    /**
     * Read by the constructor when SingletonHolder is first initialised. Later getInstance calls
     * replace it without re-resolving the handles, and reBind replaces it with a fresh lookup.
     */
    private static AidlDeviceService mDeviceService = null;

    /**
     * Handles resolved from mDeviceService by the constructor and by reBind. aidlPinpad is fetched
     * only when the ro.sp.support property reads "true".
     */
    AidlSystem aidlSystem;
    AidlShellMonitor aidlShellMonitor;
    AidlKeyManager keyManager;
    AidlPinpad aidlPinpad;
    AidlPM aidlPm;

    CountDownLatch countDownLatch;
    /**
     * Status of the latest shell-monitor command, written by its callback. It is set to -1 before
     * each send, so a wait that ends without a reply leaves -1 for the caller to read.
     */
    private byte mResultCode;
    /**
     * Reply bytes of the latest shell-monitor command, written by the same callback as
     * mResultCode.
     */
    private byte[] mResultData;
    int result = 0;
    /**
     * Largest slice passed to calCipherKey in one command. That command stores the data length in
     * a single byte, and 128 fits.
     */
    int SYM_CAL_MAX_DATA_LEN = 0x80;//128

    /**
     * Runs once, from SingletonHolder's class initialisation on the first getInstance call, so
     * mDeviceService must already be set by then. An exception, such as a null service from a
     * failed lookup, leaves the remaining handles null until reBind.
     */
    private Kms() {
        try {
            aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
            keyManager = AidlKeyManager.Stub.asInterface(mDeviceService.getKeyManager());
            // When the property is absent the default "true" applies, so the pinpad handle is
            // fetched unless the property is set to some other text.
            boolean spSupported = aidlSystem.SystemPropertiesGet("ro.sp.support", "true").equals("true");
            if (spSupported) {
                aidlPinpad = AidlPinpad.Stub.asInterface(mDeviceService.getPinPad(0));
            }
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the context and service before touching SingletonHolder, because initialising the
     * holder runs the constructor, and the constructor reads mDeviceService. After the first call
     * the existing instance keeps the handles it already has, even though the stored service
     * changes.
     */
    public static Kms getInstance(Context context, AidlDeviceService aidlDeviceService) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        mDeviceService = aidlDeviceService;
        return SingletonHolder.Instance;
    }

    /**
     * Looks the device service up again through DalLiteUser and resolves every handle in the same
     * order as the constructor. An exception at any step is logged and the whole attempt is
     * retried after a one-second sleep. After the last failure the method simply returns: handles
     * set before the failing step keep their new values, and no error reaches the caller.
     */
    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int reTryTimes = 0;
        while (reTryTimes < MAX_TRY_TIMES) {
            try {
                mDeviceService = AidlDeviceService.Stub
                        .asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
                aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
                keyManager = AidlKeyManager.Stub.asInterface(mDeviceService.getKeyManager());
                boolean spSupported = aidlSystem.SystemPropertiesGet("ro.sp.support", "true").equals("true");
                if (spSupported) {
                    aidlPinpad = AidlPinpad.Stub.asInterface(mDeviceService.getPinPad(0));
                }
                aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
                BaseUtil.log(TAG, "reBindIfneed return");
                // Leaves the loop only after every handle has been resolved. A successful attempt
                // therefore skips the sleep below.
                break;
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
            }
            reTryTimes++;
            BaseUtil.log(TAG, "reBindIfneed tryTimes" + "=" + reTryTimes);
            try {
                // Also runs after the final failed attempt, so three failures take about three
                // seconds in all.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Uses checkBindTopUsdkService as a probe. Any exception means the binding has to be rebuilt,
     * including a NullPointerException when aidlSystem was never resolved. A probe that returns
     * normally leaves need false, whatever the call returns.
     */
    private boolean checkIfNeed() {
        boolean need = false;
        try {
            aidlSystem.checkBindTopUsdkService();
        } catch (Exception e) {
            e.printStackTrace();
            need = true;
            BaseUtil.log(TAG, "checkIfNeed e is " + e);
        }
        return need;
    }

    /**
     * Called at the start of most public methods, so each one first pays for a probe call and,
     * when the probe fails, for a full reBind.
     */
    private void reBindIfNeed() {
        if ((checkIfNeed())) {
            reBind();
        }
    }

    @Override
    public int erasePED() throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "erasePED ==============");
        // isAllow throws RemoteException when the call is refused, so no key is deleted in that
        // case.
        isAllow("erasePED", "factory");
        return keyManager.deleteAllKey() == 0 ? ResultCode.SUCCESS.getValue() : ResultCode.Fail.getValue();
    }

    @Override
    public int checkKeyExist(String name, int key) throws RemoteException {
        reBindIfNeed();
        isAllow("checkKeyExist", "customer");
        BaseUtil.log(TAG, "checkKeyExist packageName" + name + " keyFilter" + key);
        if ("".equals(name) || name.length() != 8) {
            return ResultCode.Fail.getValue();
        }
        String keyAlgo = name.substring(0, 2);
        String keyPurpose = name.substring(2, 3);
        // A DDEK request whose name has purpose K is switched to the TMK request code before
        // getKeyType, so the query uses the master-key type.
        if ((key == Core.KEY_REQUEST_DDEK.getValue()) && "K".equals(keyPurpose)) {
            key = Core.KEY_REQUEST_TMK.getValue();
        }

        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        BaseUtil.log(TAG, "formatPackName " + name);
        String alvoniaKeyIndex = name.substring(4);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        // getKeyType turns the request code into a device key type. An unknown code gives the type
        // value of KEY_TYPE_NULL, and the query is still sent.
        int keyType = getKeyType(keyAlgo, key).getType();
        byte[] keyInfo = getKeyInfo(keyType, keyIndex);
        if (keyInfo == null || keyInfo.length <= 4) {
            BaseUtil.log(TAG, "getKeyInfo fail");
            return ResultCode.Fail.getValue();
        }
        // Only the first reply byte is used. Its high hex digit gives the algorithm and its low
        // digit the purpose: 0x10 becomes "10" and then "3DP".
        String keyAlgoAndPurpose = HexUtil.bytesToHexString(keyInfo).substring(0, 2);
        keyAlgoAndPurpose = getAlgoAndPurpose(keyAlgoAndPurpose);
        BaseUtil.log(TAG, "keyAlgoAndPurpose " + keyAlgoAndPurpose);
        // Digits that getAlgoAndPurpose does not know contribute nothing to its result, so a
        // shorter string never equals the three characters taken from the name.
        if (keyAlgoAndPurpose.equals(keyAlgo + keyPurpose)) {
            return ResultCode.SUCCESS.getValue();
        } else {
            BaseUtil.log(TAG, "通过keyType和keyIndex没有查询出指定的秘钥");
        }
        return ResultCode.Fail.getValue();
    }

    /**
     * The reply is a sequence of (slot, tag) byte pairs, one name per pair, so KeysName needs a
     * place for each pair. Slot 2 with tag 0x10 gives "3DP00001", and slot 0 (converted index
     * "C") gives the "...CLEAR" form.
     */
    @Override
    public int getKeysName(int keyType, String[] KeysName) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getKeysName keyFilter" + keyType);
        isAllow("getKeysName", "customer");
        KeyType key = getKeyType(null, keyType);
        byte[] keyListInfo = getKeyListIndexAndPurpose(key.getType());
        // Walks the reply as (slot, tag) pairs, two bytes per entry. Entry i/2 of KeysName is
        // written for each pair, so KeysName needs one element for every pair.
        for (int i = 0; i < keyListInfo.length; i += 2) {
            int keyIndex = keyListInfo[i] & 0xFF;
            // Converts the tag to text the same way checkKeyExist does. When neither digit is
            // known the string is empty, and the entry becomes "unknow".
            String keyAlgoAndPurpose = HexUtil.bytesToHexString(new byte[]{keyListInfo[i + 1]});
            keyAlgoAndPurpose = getAlgoAndPurpose(keyAlgoAndPurpose);
            if (keyAlgoAndPurpose.length() > 0) {
                String alvoniaKeyIndex = getAlvoniaKeyIndex(keyAlgoAndPurpose.substring(2, 3), keyIndex);
                // Returns Fail as soon as a tag's purpose is not P, D, K, S or A. Entries already
                // written for earlier pairs stay in KeysName.
                if (alvoniaKeyIndex == null) {
                    return ResultCode.Fail.getValue();
                }
                if ("C".equals(alvoniaKeyIndex)) {
                    KeysName[i / 2] = keyAlgoAndPurpose + "CLEAR";
                } else {
                    // Pads the index to four digits and inserts "0" as the unread fourth
                    // character, so the name maps back to the same slot. For example, slot 55 with
                    // purpose D gives "4", and the entry ends in "00004".
                    String FinalIndex = String.format("%04d", Integer.parseInt(alvoniaKeyIndex));
                    KeysName[i / 2] = keyAlgoAndPurpose + "0" + FinalIndex;
                }
            } else {
                KeysName[i / 2] = "unknow";
            }
        }
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int getKeyKCV(String name, int keyType, int mode, byte[] KCV, int[] KCVLen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getKeyKCV packageName" + name + " keyFilter" + keyType);
        isAllow("getKeyKCV", "customer");
        byte[] kcv = new byte[3];
        int kcvMode = 0x0;
        // TR-31 KBPK requests use KCV mode 3 and a two-byte result. Every other request uses mode
        // 0 and three bytes.
        if (keyType == Core.KEY_REQUEST_TR31_KBPK.getValue()) {
            kcv = new byte[2];
            kcvMode = 0x3;
        }
        if ("".equals(name) || name.length() != 8) {
            return ResultCode.Fail.getValue();
        }
        BytesTypeValue bytesTypeValue = new BytesTypeValue();
        String keyAlgo = name.substring(0, 2);
        String keyPurpose = name.substring(2, 3);

        if ((keyType == Core.KEY_REQUEST_DDEK.getValue()) && "K".equals(keyPurpose)) {
            keyType = Core.KEY_REQUEST_TMK.getValue();
        }
        String alvoniaKeyIndex = name.substring(4);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }

        KeyType keytype = getKeyType(keyAlgo, keyType);

        BaseUtil.log(TAG, "keyType " + keytype + "keyIndex" + keyIndex);
        // keytype comes from getKeyType, so a name with algorithm "A0" selects the AES IPEK type
        // only for IPEK requests.
        byte[] kcvs = aidlPinpad.getKeyCheckValueExt(keytype.getType(), keyIndex, kcvMode);
        bytesTypeValue.setData(kcvs);
        BaseUtil.log(TAG, "bytesTypeValue.getData()" + HexUtil.bytesToHexString(bytesTypeValue.getData()));
        if (kcvs == null) {
            return ResultCode.Fail.getValue();
        }
        if (bytesTypeValue.getData() == null || bytesTypeValue.getData().length < 2) {
            return ResultCode.Fail.getValue();
        }
        // Takes the leading bytes of the reply. KCV must hold at least kcv.length bytes.
        System.arraycopy(bytesTypeValue.getData(), 0, kcv, 0, kcv.length);

        KCVLen[0] = kcv.length;
        System.arraycopy(kcv, 0, KCV, 0, kcv.length);

        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int getKSN(String name, byte[] KSNdata, int[] KSNlen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getKSN packageName" + name);
        isAllow("getKSN", "customer");
        if ("".equals(name) || name.length() != 8) {
            return ResultCode.Fail.getValue();
        }
        String keyAlgo = name.substring(0, 2);
        String keyPurpose = name.substring(2, 3);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = name.substring(4);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        BaseUtil.log(TAG, "keyIndex " + keyIndex);
        // Always queried as a DES IPEK, whatever algorithm the name carries.
        byte[] keyInfo = getKeyInfo(KeyType.KEY_TYPE_DUKPT_DES_IPEK.getType(), keyIndex);
        if (keyInfo == null || keyInfo.length <= 4) {
            return ResultCode.Fail.getValue();
        }
        String keyAlgoAndPurpose = HexUtil.bytesToHexString(keyInfo).substring(0, 2);
        if (!getAlgoAndPurpose(keyAlgoAndPurpose).equals(keyAlgo + keyPurpose)) {
            return ResultCode.Fail.getValue();
        }
        // A 20-byte buffer is handed to getDukptKSN inside BytesTypeValue. The length copied out
        // is whatever getData holds after the call, so KSNdata must be at least that large.
        byte[] data = new byte[20];
        BytesTypeValue bytesTypeValue = new BytesTypeValue();
        bytesTypeValue.setData(data);
        int result = keyManager.getDukptKSN(DukptKeyType.DUKPT_KEY_DES, keyIndex,
                IncreaseMode.INCREASE_MODE_NULL, bytesTypeValue);
        if (result != 0) {
            return ResultCode.Fail.getValue();
        }

        // KSNlen[0] receives the reply length, and KSNdata receives that many bytes from offset 0.
        KSNlen[0] = bytesTypeValue.getData().length;
        System.arraycopy(bytesTypeValue.getData(), 0, KSNdata, 0, bytesTypeValue.getData().length);
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int updateKeyWithAlgorithm(int keyType, int algorithm, int encryptKeyType, byte[] IV, byte[] key,
                                      boolean isCheck, int expectedIksnLen, byte[] expectedIksn, String name, int encrpt_IV_Len,
                                      int IKSNLen, byte[] IKSNData) throws RemoteException {
        reBindIfNeed();
        isAllow("updateKeyWithAlgorithm", "factory");
        byte[] tempKey = key;
        // Runs before the name-length checks in the branches below. A wrong key length is reported
        // by throwing RemoteException, not by returning Fail.
        if (!checkKeyLength(name, key)) {
            throw new RemoteException("the keyLength is  incorrect ");
        }
        BaseUtil.log(TAG, "keyFilter " + keyType + " algorithm: " + algorithm + " encryptKeyType" + encryptKeyType
                + " isCheck " + isCheck + " packageName " + name + "IKSNData" + IKSNData);
        String keyAlgo = name.substring(0, 2);
        String keyPurpose = name.substring(2, 3);
        KeyType keytype = getKeyType(keyAlgo, keyType);
        // A 16-byte key with IKSNLen 10 gives a 26-byte tempKey, with the IKSN at offsets 16 to
        // 25. loadKeyByProtectKey receives the combined bytes as the key data.
        if (keytype == KeyType.KEY_TYPE_DUKPT_DES_IPEK || keytype == KeyType.KEY_TYPE_DUKPT_AES_IPEK) {
            tempKey = new byte[key.length + IKSNLen];
            System.arraycopy(key, 0, tempKey, 0, key.length);
            System.arraycopy(IKSNData, 0, tempKey, key.length, IKSNLen);
        }
        // The three branches repeat the same name parsing and algorithm choice. They differ only
        // in the protecting key type and slot passed to loadKeyByProtectKey, and in that only this
        // branch rejects KEY_TYPE_NULL.
        if (encryptKeyType == Core.KEY_PROTECT_ZERO.getValue()) {
            BaseUtil.log(TAG, "formatPackName " + name);
            if ("".equals(name) || name.length() != 8) {
                return ResultCode.Fail.getValue();
            }
            keyPurpose = name.substring(2, 3);
            BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
            String alvoniaKeyIndex = name.substring(4);
            int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
            if (keyIndex == -1) {
                BaseUtil.log(TAG, "keyIndex error");
                return ResultCode.Fail.getValue();
            }
            BaseUtil.log(TAG, "keyIndex " + keyIndex);
            BaseUtil.log(TAG, "keyType " + keytype);
            if (keytype == KeyType.KEY_TYPE_NULL) {
                return ResultCode.Fail.getValue();
            }
            // The tests run in order, so an earlier match wins. A "DS" name gives DES even when
            // algorithm asks for AES, and an AES algorithm gives AES even for a "3D" name. Only
            // the AES and SM4 outcomes leave DES; 3DES requests and anything unmatched end as DES.
            SymAlgType symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            if ((algorithm == Core.ALGORITHM_DES.getValue()) || "DS".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            } else if ((algorithm == Core.ALGORITHM_AES.getValue()) || "A0".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_AES;
            } else if (algorithm == Core.ALGORITHM_SM4.getValue()) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_SM4;
            } else if (algorithm == Core.ALGORITHM_3DES.getValue() || "3D".equals(keyAlgo) || "DD".equals(keyAlgo)
                    || "DK".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            } else {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            }
            int result = loadKeyByProtectKey(name, keytype.getType(), keyIndex, symmetryType.getType(),
                    255, 0, tempKey);
            if (result != 0) {
                BaseUtil.log(TAG, "loadKey fail");
                return ResultCode.Fail.getValue();
            }
            return ResultCode.SUCCESS.getValue();
        } else if (encryptKeyType == Core.KEY_PROTECT_TLK.getValue()) {
            if ("".equals(name) || name.length() != 8) {
                return ResultCode.Fail.getValue();
            }
            keyPurpose = name.substring(2, 3);
            BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
            String alvoniaKeyIndex = name.substring(4);
            int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
            if (keyIndex == -1) {
                BaseUtil.log(TAG, "keyIndex error");
                return ResultCode.Fail.getValue();
            }
            BaseUtil.log(TAG, "keyIndex " + keyIndex);

            SymAlgType symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            if ((algorithm == Core.ALGORITHM_DES.getValue()) || "DS".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            } else if ((algorithm == Core.ALGORITHM_AES.getValue()) || "A0".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_AES;
            } else if (algorithm == Core.ALGORITHM_SM4.getValue()) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_SM4;
            } else if (algorithm == Core.ALGORITHM_3DES.getValue() || "3D".equals(keyAlgo) || "DD".equals(keyAlgo)
                    || "DK".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            } else {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            }
            // The protecting key is the KEY_TYPE_SPECIAL key whose slot number equals the target's
            // own slot, keyIndex.
            int result = loadKeyByProtectKey(name, keytype.getType(), keyIndex, symmetryType.getType(),
                    KeyType.KEY_TYPE_SPECIAL.getType(), keyIndex, tempKey);
            if (result != 0) {
                BaseUtil.log(TAG, "loadKeyByProtectKey fail");
                return ResultCode.Fail.getValue();
            }
            return ResultCode.SUCCESS.getValue();
        } else if (encryptKeyType == Core.KEY_PROTECT_TMK.getValue()) {
            BaseUtil.log(TAG, "formatPackName " + name);
            if ("".equals(name) || name.length() != 8) {
                return ResultCode.Fail.getValue();
            }
            keyPurpose = name.substring(2, 3);
            BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
            String alvoniaKeyIndex = name.substring(4);
            int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
            if (keyIndex == -1) {
                BaseUtil.log(TAG, "keyIndex error");
                return ResultCode.Fail.getValue();
            }
            BaseUtil.log(TAG, "keyIndex " + keyIndex);
            SymAlgType symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            if ((algorithm == Core.ALGORITHM_DES.getValue()) || "DS".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            } else if ((algorithm == Core.ALGORITHM_AES.getValue()) || "A0".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_AES;
            } else if (algorithm == Core.ALGORITHM_SM4.getValue()) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_SM4;
            } else if (algorithm == Core.ALGORITHM_3DES.getValue() || "3D".equals(keyAlgo) || "DD".equals(keyAlgo)
                    || "DK".equals(keyAlgo)) {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            } else {
                symmetryType = SymAlgType.SYM_ALG_TYPE_DES;
            }
            // Same as the TLK branch, but the protecting key is the KEY_TYPE_TMK key in the
            // target's slot number.
            int result = loadKeyByProtectKey(name, keytype.getType(), keyIndex, symmetryType.getType(),
                    KeyType.KEY_TYPE_TMK.getType(), keyIndex, tempKey);
            if (result != 0) {
                BaseUtil.log(TAG, "loadKeyByProtectKey fail");
                return ResultCode.Fail.getValue();
            }
            return ResultCode.SUCCESS.getValue();
        } else {
            return ResultCode.Fail.getValue();
        }
    }

    /**
     * Maps a device slot back to an index for listing. Slot 2 with purpose P gives "1", and slot
     * 55 with D gives "4". Slot 0, the "...CLEAR" slot of every purpose, gives "C", and an unknown
     * purpose gives null.
     */
    private String getAlvoniaKeyIndex(String purpose, int slot) {
        if (slot == 0) {
            return "C";
        }
        if ("P".equals(purpose)) {
            return String.valueOf(slot - 1);
        } else if ("D".equals(purpose)) {
            return String.valueOf(slot - 51);
        } else if ("K".equals(purpose)) {
            return String.valueOf(slot - 101);
        } else if ("S".equals(purpose)) {
            return String.valueOf(slot - 151);
        } else if ("A".equals(purpose)) {
            return String.valueOf(slot - 201);
        }
        return null;
    }

    /**
     * Matches only ASCII digits with no sign or spaces, so "-1" or " 3" returns false. The pattern
     * is compiled again on every call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps the index part of a name to a device slot. Text containing "EAR" maps to slot 0; in
     * "3DPCLEAR" that part is "LEAR". Digits get a purpose offset: for "0003", P gives 4, D 54, K
     * 104, S 154 and A 204. Non-digits or an unknown purpose give -1.
     */
    private int getTopwiseKeyIndex(String purpose, String index) {
        if (index.contains("EAR")) {
            return 0;
        }
        if (isNumeric(index)) {
            if ("P".equals(purpose)) {
                return Integer.parseInt(index) + 1;
            } else if ("D".equals(purpose)) {
                return Integer.parseInt(index) + 51;
            } else if ("K".equals(purpose)) {
                return Integer.parseInt(index) + 101;
            } else if ("S".equals(purpose)) {
                return Integer.parseInt(index) + 151;
            } else if ("A".equals(purpose)) {
                return Integer.parseInt(index) + 201;
            }
        }
        return -1;
    }

    /**
     * Does the reverse of getAlgoAndPurpose. It appends one hex digit for the algorithm and one
     * for the purpose, then parses the pair as a byte: "3D" with "P" gives "10", which is 0x10,
     * and "A0" with "S" gives "43", which is 0x43. An unknown algorithm or purpose adds no digit,
     * so hexStringToByteArray then receives one digit or none.
     */
    private byte[] formatAlgoAndPurpose(String algo, String purpose) {
        StringBuffer stringBuffter = new StringBuffer();
        if ("DS".equals(algo)) {
            stringBuffter.append(0);
        }
        if ("3D".equals(algo)) {
            stringBuffter.append(1);
        }
        if ("DD".equals(algo)) {
            stringBuffter.append(2);
        }
        if ("DK".equals(algo)) {
            stringBuffter.append(3);
        }
        if ("A0".equals(algo)) {
            stringBuffter.append(4);
        }
        if ("RS".equals(algo)) {
            stringBuffter.append(5);
        }
        if ("TR".equals(algo)) {
            stringBuffter.append(6);
        }
        if ("P".equals(purpose)) {
            stringBuffter.append(0);
        }
        if ("D".equals(purpose)) {
            stringBuffter.append(1);
        }
        if ("K".equals(purpose)) {
            stringBuffter.append(2);
        }
        if ("S".equals(purpose)) {
            stringBuffter.append(3);
        }
        if ("A".equals(purpose)) {
            stringBuffter.append(4);
        }
        BaseUtil.log(TAG, " stringBuffter" + stringBuffter.toString());
        return HexUtil.hexStringToByteArray(stringBuffter.toString());
    }

    /**
     * Decodes the first two characters of a hex string: "43" gives "A0S". An algorithm digit
     * outside 0–6, a purpose digit outside 0–4, or any hex letter adds nothing, so the result can
     * be shorter than three characters. An input shorter than two characters throws from
     * substring.
     */
    private String getAlgoAndPurpose(String hex) {
        StringBuffer stringbuffer = new StringBuffer();
        String value1 = hex.substring(0, 1);
        String value2 = hex.substring(1, 2);
        BaseUtil.log(TAG, " value1" + value1 + " value2" + value2);
        if ("0".equals(value1)) {
            stringbuffer.append("DS");
        }
        if ("1".equals(value1)) {
            stringbuffer.append("3D");
        }
        if ("2".equals(value1)) {
            stringbuffer.append("DD");
        }
        if ("3".equals(value1)) {
            stringbuffer.append("DK");
        }
        if ("4".equals(value1)) {
            stringbuffer.append("A0");
        }
        if ("5".equals(value1)) {
            stringbuffer.append("RS");
        }
        if ("6".equals(value1)) {
            stringbuffer.append("TR");
        }
        if ("0".equals(value2)) {
            stringbuffer.append("P");
        }
        if ("1".equals(value2)) {
            stringbuffer.append("D");
        }
        if ("2".equals(value2)) {
            stringbuffer.append("K");
        }
        if ("3".equals(value2)) {
            stringbuffer.append("S");
        }
        if ("4".equals(value2)) {
            stringbuffer.append("A");
        }
        BaseUtil.log(TAG, " getAlgoAndPurpose" + stringbuffer.toString());
        return stringbuffer.toString();
    }

    /**
     * Sends a six-byte header with the key type at offset 2 and returns the raw reply, which
     * getKeysName reads as (slot, tag) pairs. The result code is stored in mResultCode but not
     * tested here.
     */
    private byte[] getKeyListIndexAndPurpose(int keyType) throws RemoteException {
        BaseUtil.log(TAG, "keyType " + keyType);
        byte[] cmdHeader = new byte[]{0x07, 0x01, (byte) keyType, 0x00, 0x01, 0x00};
        // The callback captures this local latch, not the field of the same name, so its countDown
        // releases only this call's wait.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mResultCode = -1;
        aidlShellMonitor.sendIns((byte) 6, (byte) 0xE1, (byte) 0x20, (byte) 6, cmdHeader, new InstructionSendDataCallback.Stub() {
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
            // await has no timeout. If the callback never arrives the calling thread blocks
            // indefinitely. An interrupt ends the wait, and the method returns whatever
            // mResultData holds at that moment.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResultData;
    }

    /**
     * Queries one slot with the header [0x04, 0x01, type, slot]; type and slot are cast to a byte.
     * Callers read reply byte 0 as the tag that formatAlgoAndPurpose builds, and they require more
     * than four bytes.
     */
    private byte[] getKeyInfo(int keyType, int keyIndex) throws RemoteException {
        BaseUtil.log(TAG, "keyType " + keyType + " keyIndex: " + keyIndex);
        byte[] cmdHeader = new byte[]{0x04, 0x01, (byte) keyType, (byte) keyIndex};
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mResultCode = -1;
        aidlShellMonitor.sendIns((byte) 6, (byte) 0xE1, (byte) 0x20, (byte) 4, cmdHeader, new InstructionSendDataCallback.Stub() {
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
        return mResultData;
    }

    /**
     * Maps the name's index to a slot only to reject an index that does not map, returning null in
     * that case. Otherwise it returns the tag bytes from formatAlgoAndPurpose for the name's
     * algorithm and purpose. keyType appears only in the log.
     */
    private byte[] saveKeyInfo(int keyType, String name) throws RemoteException {
        String keyAlgo = name.substring(0, 2);
        String keyPurpose = name.substring(2, 3);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = name.substring(4);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return null;
        }
        BaseUtil.log(TAG, "keyType " + keyType + " keyIndex: " + keyIndex + " keyAlgo" + keyAlgo + "keyPurpose"
                + keyPurpose);
        return formatAlgoAndPurpose(keyAlgo, keyPurpose);
    }

    /**
     * Returns the device result code: 0 on success, 1 when keyData is null, -1 if the wait ends
     * before a reply.
     */
    private int loadKeyByProtectKey(String name, int keyType, int keyIndex, int symmetryType, int protectKeyType,
                                    int protectKeyIndex, byte[] keyData) throws RemoteException {
        BaseUtil.log(TAG,
                "keyType " + keyType + " keyIndex: " + keyIndex + " algType" + symmetryType
                        + " protectKeyType " + protectKeyType + " protectKeyIndex " + protectKeyIndex);
        if (keyData == null) {
            return 1;
        }
        // Command layout for a key of n bytes, n + 24 bytes in all, pre-filled with 0xFF: [0] key
        // type, [1] slot, [2] n, [3..n+2] key, [n+3] algorithm, [n+4] protecting key type (255:
        // none), [n+5] protecting slot,
        // [n+6] 0x00, [n+7] 0x08, [n+8] the algorithm/purpose tag from saveKeyInfo. All remaining
        // bytes stay 0xFF. A 16-byte key gives 40 bytes, with the tag at offset 24.
        byte[] cmdHead = new byte[keyData.length + 24];
        Arrays.fill(cmdHead, (byte) 0xFF);
        cmdHead[0] = (byte) keyType;
        cmdHead[1] = (byte) keyIndex;
        cmdHead[2] = (byte) keyData.length;
        System.arraycopy(keyData, 0, cmdHead, 3, keyData.length);
        cmdHead[keyData.length + 3] = (byte) symmetryType;
        cmdHead[keyData.length + 4] = (byte) protectKeyType;
        cmdHead[keyData.length + 5] = (byte) protectKeyIndex;
        cmdHead[keyData.length + 6] = 0x00;
        cmdHead[keyData.length + 7] = 0x08;
        // A tag such as 0x10 for "3DP" takes one byte at offset n+8. The remaining 15 bytes of the
        // 24-byte trailer stay 0xFF.
        byte[] keyInfo = saveKeyInfo(keyType, name);
        System.arraycopy(keyInfo, 0, cmdHead, keyData.length + 8, keyInfo.length);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mResultCode = -1;
        // The total length is passed as a byte. A 32-byte AES key gives 56, and a 26-byte
        // IPEK-plus-IKSN key gives 50.
        aidlShellMonitor.sendIns((byte) 6, InsCodeDef.INJECT_KEY_TYPE, InsCodeDef.INJECT_KEY_CMD, (byte) cmdHead.length, cmdHead,
                new InstructionSendDataCallback.Stub() {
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
        // The byte status is widened to int, so a negative device code stays negative. Every
        // caller treats any value other than 0 as failure.
        return mResultCode;
    }

    @Override
    public int increaseKSN(String name) throws RemoteException {
        reBindIfNeed();
        isAllow("increaseKSN", "customer");
        BaseUtil.log(TAG, "increaseKSN packageName" + name);
        if ("".equals(name) || name.length() != 8) {
            throw new RemoteException("The length of the package name is incorrect");
        }
        String keyAlgo = name.substring(0, 2);
        String keyPurpose = name.substring(2, 3);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = name.substring(4);
        BaseUtil.log(TAG, "gerteckeyIndex " + alvoniaKeyIndex);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        BaseUtil.log(TAG, "topwisekeyIndex " + keyIndex);
        byte[] keyInfo = getKeyInfo(KeyType.KEY_TYPE_DUKPT_DES_IPEK.getType(), keyIndex);
        if (keyInfo == null || keyInfo.length <= 4) {
            return ResultCode.Fail.getValue();
        }
        String keyAlgoAndPurpose = HexUtil.bytesToHexString(keyInfo).substring(0, 2);
        if (!getAlgoAndPurpose(keyAlgoAndPurpose).equals(keyAlgo + keyPurpose)) {
            return ResultCode.Fail.getValue();
        }
        byte[] data = new byte[20];
        BytesTypeValue bytesTypeValue = new BytesTypeValue();
        bytesTypeValue.setData(data);
        int ret = keyManager.getDukptKSN(DukptKeyType.DUKPT_KEY_DES, keyIndex, IncreaseMode.INCREASE_MODE_BEFORE,
                bytesTypeValue);
        if (ret != 0) {
            return ResultCode.Fail.getValue();
        }
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int dataEnDecryptForIPEK(int salgorithm, int encryptType, String name, int mode, int IVLen, byte[] IV,
                                    int dataInLen, byte[] dataIn, int dataOutBufLen, byte[] dataOut, int[] dataOutlen) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "dataEnDecryptForIPEK vectorLen" + IVLen);
        isAllow("dataEnDecryptForIPEK", "customer");
        int tempDatLen = dataIn.length;
        byte[] tempDat = dataIn;
        // Padding example: 20 bytes give 20 + (16 − 4) = 32. 48 bytes are already a multiple of 16
        // and are sent as they are.
        if ((dataIn.length % 16) != 0) {
            tempDatLen = dataIn.length + (16 - (dataIn.length % 16));
            tempDat = new byte[tempDatLen];
            System.arraycopy(dataIn, 0, tempDat, 0, dataIn.length);
        }
        // deviceMode is the device's cipher mode code. 1/3 are DES-family CBC/ECB encrypt and 2/4 the matching
        // decrypt. 5/7 and 6/8 are the same for AES, 9/11 and 10/12 for SM4. Any combination not
        // listed leaves it 0.
        int deviceMode = 0;
        byte[] IV_TEMP = IV;
        // ECB never uses a vector, so IV is dropped and calCipherKey sends no vector bytes.
        if (Core.ENCRYPT_MODE_ECB.getValue() == mode) {
            IV_TEMP = null;
        }

        // 加密 电子密码本ECB模式
        if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            deviceMode = 3;
        }
        // 加密 密码块链接CBC模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            deviceMode = 1;
        }

        // 解密 电子密码本ECB模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            deviceMode = 4;
        }
        // 解密 密码块链接CBC模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            deviceMode = 2;
        }

        // AES加密 电子密码本ECB模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && salgorithm == Core.GETMAC_AES.getValue()) {
            deviceMode = 7;
        }
        // AES加密 密码块链接CBC模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && salgorithm == Core.GETMAC_AES.getValue()) {
            deviceMode = 5;
        }
        // AES解密 电子密码本ECB模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && salgorithm == Core.GETMAC_AES.getValue()) {
            deviceMode = 8;
        }
        // AES解密 密码块链接CBC模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && salgorithm == Core.GETMAC_AES.getValue()) {
            deviceMode = 6;
        }

        // SM4加密 电子密码本ECB模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && salgorithm == Core.GETMAC_SM4.getValue()) {
            deviceMode = 11;
        }
        // SM4加密 密码块链接CBC模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && salgorithm == Core.GETMAC_SM4.getValue()) {
            deviceMode = 9;
        }
        // SM4解密 电子密码本ECB模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && salgorithm == Core.GETMAC_SM4.getValue()) {
            deviceMode = 12;
        }
        // SM4解密 密码块链接CBC模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && salgorithm == Core.GETMAC_SM4.getValue()) {
            deviceMode = 10;
        }
        if ("".equals(name) || name.length() != 8) {
            return ResultCode.Fail.getValue();
        }

        String keyPurpose = name.substring(2, 3);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = name.substring(4);
        BaseUtil.log(TAG, "gerteckeyIndex " + alvoniaKeyIndex);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        BaseUtil.log(TAG, "topwisekeyIndex " + keyIndex);

        byte[] calData = new byte[0];
        // num is the count of full slices, and the loop runs num + 1 times. 300 bytes give num 2
        // and slices of 128, 128 and 44. Input under 128 bytes is sent as one slice.
        int num = tempDat.length / SYM_CAL_MAX_DATA_LEN;
        BaseUtil.log(TAG, "calNumber" + num);
        byte[] sliceInData;
        // In ECB mode no vector is ever passed; otherwise each block chains from the previous one
        byte[] chainVector = IV_TEMP;
        for (int i = 0; i <= num; i++) {
            int length = SYM_CAL_MAX_DATA_LEN;
            if ((i == 0) && (tempDat.length < SYM_CAL_MAX_DATA_LEN)) {
                length = tempDat.length;
            } else if (((i + 1) * SYM_CAL_MAX_DATA_LEN) > tempDat.length) {
                length = tempDat.length - (SYM_CAL_MAX_DATA_LEN * (i));
            }
            sliceInData = new byte[length];
            System.arraycopy(tempDat, SYM_CAL_MAX_DATA_LEN * (i), sliceInData, 0, length);
            BaseUtil.log(TAG, "dataTemp" + sliceInData.length);
            // Any algorithm other than AES, SM4 included, makes calCipherKey use an eight-byte
            // vector.
            int isDesFlag = salgorithm == Core.GETMAC_AES.getValue() ? 0 : 1;
            if (IV_TEMP == null) {
                chainVector = null;
            }

            byte[] tempCalData = calCipherKey(KeyType.KEY_TYPE_DUKPT_DES_IPEK.getType(), keyIndex,
                    isDesFlag, deviceMode, IVLen, chainVector, sliceInData,
                    KeyUsage.DUKPT_DES_USE_DATA_REQ.getUsage());

            // In CBC the next slice chains from the last cipher block. On encryption that block is
            // the tail of this slice's output; on decryption it is the tail of this slice's input.
            chainVector = encryptType == Core.ENCRYPT_MODE.getValue() ? analysisVectorData(tempCalData, salgorithm)
                    : analysisVectorData(sliceInData, salgorithm);
            // Grows calData by copying: the first copy duplicates it at the same size, and the
            // second builds a larger array with this slice's output appended at the end.
            byte[] tempByte = calData;
            calData = new byte[tempByte.length];
            System.arraycopy(tempByte, 0, calData, 0, tempByte.length);
            if (tempCalData != null) {
                tempByte = new byte[calData.length + tempCalData.length];

                System.arraycopy(calData, 0, tempByte, 0, calData.length);
                System.arraycopy(tempCalData, 0, tempByte, tempByte.length - tempCalData.length,
                        tempCalData.length);
                calData = tempByte;
            } else {
                return ResultCode.Fail.getValue();
            }
        }
        BaseUtil.log(TAG, "calData " + calData.length);
        // Copies only dataIn.length bytes, which drops the zero padding added above. dataOut must
        // hold at least that many bytes.
        System.arraycopy(calData, 0, dataOut, 0, dataIn.length);
        dataOutlen[0] = dataIn.length;
        BaseUtil.log(TAG, "dataOutLen " + dataIn.length);
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int dataEnDecryptEx(int salgorithm, int encryptType, String packageName, int mode, int vectorLen,
                               byte[] vector, int dataInLen, byte[] dataIn, int encryptSessionKeyLen, byte[] encryptSessionKey,
                               byte[] dataOut, int[] dataOutLen) throws RemoteException {
        reBindIfNeed();
        isAllow("dataEnDecryptEx", "customer");
        byte[] vector_TEMP = vector;
        if (Core.ENCRYPT_MODE_ECB.getValue() == mode) {
            vector_TEMP = null;
        }

        int deviceMode = 0;
        BaseUtil.log(TAG, "dataEnDecryptEx vectorLen" + vectorLen);
        // 加密 电子密码本ECB模式
        if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            deviceMode = 3;
        }
        // 加密 密码块链接CBC模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            deviceMode = 1;
        }

        // 解密 电子密码本ECB模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            deviceMode = 4;
        }
        // 解密 密码块链接CBC模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            deviceMode = 2;
        }

        // AES加密 电子密码本ECB模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && salgorithm == Core.GETMAC_AES.getValue()) {
            deviceMode = 7;
        }
        // AES加密 密码块链接CBC模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && salgorithm == Core.GETMAC_AES.getValue()) {
            deviceMode = 5;
        }
        // AES解密 电子密码本ECB模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && salgorithm == Core.GETMAC_AES.getValue()) {
            deviceMode = 8;
        }
        // AES解密 密码块链接CBC模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && salgorithm == Core.GETMAC_AES.getValue()) {
            deviceMode = 6;
        }

        // SM4加密 电子密码本ECB模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && salgorithm == Core.GETMAC_SM4.getValue()) {
            deviceMode = 11;
        }
        // SM4加密 密码块链接CBC模式
        else if (encryptType == Core.ENCRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && salgorithm == Core.GETMAC_SM4.getValue()) {
            deviceMode = 9;
        }
        // SM4解密 电子密码本ECB模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_ECB.getValue()
                && salgorithm == Core.GETMAC_SM4.getValue()) {
            deviceMode = 12;
        }
        // SM4解密 密码块链接CBC模式
        else if (encryptType == Core.DECRYPT_MODE.getValue() && mode == Core.ENCRYPT_MODE_CBC.getValue()
                && salgorithm == Core.GETMAC_SM4.getValue()) {
            deviceMode = 10;
        }

        // The name is checked only after the mode is chosen. A malformed name returns Fail before
        // anything is sent to the device.
        if ("".equals(packageName) || packageName.length() != 8) {
            return ResultCode.Fail.getValue();
        }

        String keyPurpose = packageName.substring(2, 3);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = packageName.substring(4);
        BaseUtil.log(TAG, "keyIndex " + alvoniaKeyIndex + "mode" + deviceMode + "dataIn" + dataIn);
        BaseUtil.log(TAG, "gerteckeyIndex " + alvoniaKeyIndex);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        BaseUtil.log(TAG, "topwisekeyIndex " + keyIndex);
        // Direct path: the stored master key ciphers dataIn itself.
        if (encryptSessionKey == null) {
            boolean isAes = deviceMode == 8 || deviceMode == 6 || deviceMode == 7 || deviceMode == 5;
            byte[] dataInTemp = dataIn;
            // deviceMode values 5-8 are the AES modes. 24 bytes is not a whole number of 16-byte
            // blocks, so the input is zero-padded to 32 and the result is cut back to 24.
            if (isAes && dataIn.length == 24) {
                dataInTemp = new byte[32];
                Arrays.fill(dataInTemp, (byte) 0x00);
                System.arraycopy(dataIn, 0, dataInTemp, 0, dataIn.length);
            }
            byte[] tempCalData = getCryptData(keyIndex, encryptType, deviceMode, salgorithm, dataInTemp, vector_TEMP,
                    vectorLen);
            byte[] finalCalData = tempCalData;
            if (tempCalData != null && isAes && dataIn.length == 24) {
                finalCalData = new byte[24];
                Arrays.fill(finalCalData, (byte) 0x00);
                System.arraycopy(tempCalData, 0, finalCalData, 0, 24);
            }
            if (tempCalData != null) {
                System.arraycopy(finalCalData, 0, dataOut, 0, finalCalData.length);
                dataOutLen[0] = finalCalData.length;
                BaseUtil.log(TAG, "dataOutLen " + finalCalData.length);
                return ResultCode.SUCCESS.getValue();
            }
            return ResultCode.Fail.getValue();
        }

        // The session key is first decrypted with the stored key, then used in software on the data
        int desMode = 0;
        // Always a decrypt mode, because the stored key is used here only to recover the session
        // key: 4 or 2 for the DES family, 8 or 6 for AES, 12 or 10 for SM4. Any other combination
        // leaves 0.
        if (mode == Core.ENCRYPT_MODE_ECB.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            desMode = 4;
        } else if (mode == Core.ENCRYPT_MODE_CBC.getValue()
                && (salgorithm == Core.GETMAC_DES.getValue() || salgorithm == Core.GETMAC_3DES.getValue())) {
            desMode = 2;
        } else if (mode == Core.ENCRYPT_MODE_ECB.getValue() && salgorithm == Core.GETMAC_AES.getValue()) {
            desMode = 8;
        } else if (mode == Core.ENCRYPT_MODE_CBC.getValue() && salgorithm == Core.GETMAC_AES.getValue()) {
            desMode = 6;
        } else if (mode == Core.ENCRYPT_MODE_ECB.getValue() && salgorithm == Core.GETMAC_SM4.getValue()) {
            desMode = 12;
        } else if (mode == Core.ENCRYPT_MODE_CBC.getValue() && salgorithm == Core.GETMAC_SM4.getValue()) {
            desMode = 10;
        }
        BaseUtil.log(TAG, "encryptSessionKey.length " + encryptSessionKey.length);
        // A 24-byte session key under an AES mode is handled like 24-byte AES data in the direct
        // path: it is zero-padded to 32 bytes for the device, and the result is cut back to 24.
        boolean padSessionKey = (desMode == 8 || desMode == 6) && (encryptSessionKey.length == 24);
        byte[] tempCalData;
        byte[] finalKeyData = encryptSessionKey;
        if (padSessionKey) {
            finalKeyData = new byte[32];
            Arrays.fill(finalKeyData, (byte) 0x00);
            System.arraycopy(encryptSessionKey, 0, finalKeyData, 0, encryptSessionKey.length);
        }
        // The same vector serves to recover the session key and, below, to cipher the data in
        // software.
        tempCalData = getCryptData(keyIndex, Core.DECRYPT_MODE.getValue(), desMode, salgorithm, finalKeyData,
                vector_TEMP, vectorLen);
        if (tempCalData == null) {
            return ResultCode.Fail.getValue();
        }
        if (padSessionKey) {
            byte[] finalData = new byte[24];
            Arrays.fill(finalData, (byte) 0x00);
            System.arraycopy(tempCalData, 0, finalData, 0, 24);
            tempCalData = finalData;
        }
        // From here on the parameter holds the recovered plain session key.
        encryptSessionKey = tempCalData;
        byte[] calData = null;
        // The software cipher reuses deviceMode from above: 1 and 3 encrypt with DES-family, 2 and 4
        // decrypt, and 5/7 and 6/8 are the AES equivalents. Any other mode, or a cipher that
        // throws, leaves calData null and the call fails.
        switch (deviceMode) {
            case 1:
            case 3:
                try {
                    calData = SysmmCrypto.DesEncrypt(encryptSessionKey, dataIn, deviceMode, vector_TEMP);
                } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                        | BadPaddingException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
            case 4:
                try {
                    calData = SysmmCrypto.DesDecrypt(encryptSessionKey, dataIn, deviceMode, vector_TEMP);
                } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                        | BadPaddingException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
            case 7:
                try {
                    calData = SysmmCrypto.AesEncrypt(encryptSessionKey, dataIn, deviceMode, vector_TEMP);
                } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                        | BadPaddingException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
            case 8:
                try {
                    calData = SysmmCrypto.AesDecrypt(encryptSessionKey, dataIn, deviceMode, vector_TEMP);
                } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                        | BadPaddingException e) {
                    e.printStackTrace();
                }
                break;
        }
        // The software result is copied in full, so dataOut must hold calData.length bytes. With
        // padding enabled in SysmmCrypto that can exceed dataIn.length.
        if (calData != null) {
            System.arraycopy(calData, 0, dataOut, 0, calData.length);
            dataOutLen[0] = calData.length;
            BaseUtil.log(TAG, "dataOutLen " + calData.length);
            return ResultCode.SUCCESS.getValue();
        }
        return ResultCode.Fail.getValue();
    }

    /**
     * Runs a symmetric operation with the terminal master key at keyIndex, using usage 0. Data
     * goes in 128-byte slices chained as in dataEnDecryptForIPEK; a slice whose result is null
     * fails the whole operation with null.
     */
    private byte[] getCryptData(int keyIndex, int encryptType, int symAlgType, int algorithmType, byte[] dataIn,
                                byte[] vector, int vectorLen) throws RemoteException {
        byte[] calData = new byte[0];
        // Slices the input exactly as dataEnDecryptForIPEK does; 300 bytes give slices of 128, 128
        // and 44.
        int num = dataIn.length / SYM_CAL_MAX_DATA_LEN;
        // In ECB mode no vector is ever passed; otherwise each block chains from the previous one
        byte[] vector_TEMP = vector;
        for (int i = 0; i <= num; i++) {
            int length = SYM_CAL_MAX_DATA_LEN;
            if ((i == 0) && (dataIn.length < SYM_CAL_MAX_DATA_LEN)) {
                length = dataIn.length;
            } else if (((i + 1) * SYM_CAL_MAX_DATA_LEN) > dataIn.length) {
                length = dataIn.length - (SYM_CAL_MAX_DATA_LEN * (i));
            }

            byte[] sliceInData = new byte[length];
            System.arraycopy(dataIn, SYM_CAL_MAX_DATA_LEN * (i), sliceInData, 0, length);
            int isDesFlag = algorithmType == Core.GETMAC_AES.getValue() ? 0 : 1;
            BaseUtil.log(TAG, "dataTemp " + sliceInData.length);
            if (vector == null) {
                vector_TEMP = null;
            }
            byte[] tempCalData = calCipherKey(KeyType.KEY_TYPE_TMK.getType(), keyIndex, isDesFlag,
                    symAlgType, vectorLen, vector_TEMP, sliceInData, 0);
            BaseUtil.log(TAG, "calDataTemp " + (tempCalData != null ? tempCalData.length : 0));
            // The next vector is the tail of this slice's output on encryption and of its input on
            // decryption, taken by analysisVectorData.
            vector_TEMP = encryptType == Core.ENCRYPT_MODE.getValue() ? analysisVectorData(tempCalData, algorithmType)
                    : analysisVectorData(sliceInData, algorithmType);
            byte[] tempByte = calData;
            calData = new byte[tempByte.length];
            System.arraycopy(tempByte, 0, calData, 0, tempByte.length);
            if (tempCalData != null) {
                tempByte = new byte[tempCalData.length + (calData != null ? calData.length : 0)];
                System.arraycopy(calData, 0, tempByte, 0, calData.length);
                System.arraycopy(tempCalData, 0, tempByte, tempByte.length - tempCalData.length,
                        tempCalData.length);
                calData = tempByte;
            } else {
                return null;
            }
        }
        BaseUtil.log(TAG, "calData " + calData.length);
        return calData;
    }

    /**
     * Returns the last block of data as the next chaining vector: 8 bytes for DES and 3DES, 16 for
     * AES. A 128-byte AES slice gives bytes 112 to 127. Null data, data shorter than one block, or
     * any other algorithm returns null.
     */
    private byte[] analysisVectorData(byte[] tempCalData, int salgorithm) {
        if (tempCalData == null) {
            return null;
        }
        if (salgorithm == Core.GETMAC_3DES.getValue() || salgorithm == Core.GETMAC_DES.getValue()) {
            if (tempCalData.length < 8) {
                return null;
            }
            byte[] calVector = new byte[8];
            System.arraycopy(tempCalData, tempCalData.length - 8, calVector, 0, 8);
            return calVector;
        }
        if (salgorithm == Core.GETMAC_AES.getValue()) {
            if (tempCalData.length < 16) {
                return null;
            }
            byte[] calVector = new byte[16];
            System.arraycopy(tempCalData, tempCalData.length - 16, calVector, 0, 16);
            return calVector;
        }
        return null;
    }

    /**
     * Runs one symmetric operation on the device with a stored key over dataIn. Reply data is
     * returned only when the result code is 0.
     */
    private byte[] calCipherKey(int keyType, int keyIndex, int isDesFlag, int mode, int ivLen, byte[] iv, byte[] dataIn,
                                int keyUsage) throws RemoteException {
        BaseUtil.log(TAG,
                "keyType " + keyType + " keyIndex: " + keyIndex + " algMode" + mode + " initVector: "
                        + BytesUtil.bytes2HexString(iv) + " keyUsage " + keyUsage);
        if (dataIn == null) {
            return null;
        }
        // isDesFlag 1 means an 8-byte vector and 0 means a 16-byte one. A longer iv is cut to that
        // length, and a shorter one is zero-filled on the right.
        int len = isDesFlag == 1 ? 8 : 16;
        byte[] initVector = new byte[len];
        Arrays.fill(initVector, (byte) 0x00);
        if (iv != null) {
            System.arraycopy(iv, 0, initVector, 0, iv.length > len ? len : iv.length);
        } else {
            // without a vector no vector bytes are sent
            len = 0;
        }
        // The command holds key type, slot and mode, then len vector bytes, one length byte, the
        // data and one usage byte. 16 data bytes with an 8-byte vector give 5 + 8 + 16 = 29 bytes.
        byte[] cmdData = new byte[5 + len + dataIn.length];
        cmdData[0] = (byte) keyType;
        cmdData[1] = (byte) keyIndex;
        cmdData[2] = (byte) mode;
        System.arraycopy(initVector, 0, cmdData, 3, len);// iv
        // The data length takes a single byte, which holds the 128-byte slices used by both
        // callers.
        cmdData[3 + len] = (byte) dataIn.length;
        System.arraycopy(dataIn, 0, cmdData, 4 + len, dataIn.length);
        cmdData[4 + len + dataIn.length] = (byte) keyUsage;
        CountDownLatch countDownLatch = new CountDownLatch(1);

        mResultCode = -1;
        // mResultData is cleared as well here, so a reply without data cannot pick up bytes left
        // by an earlier command.
        mResultData = null;
        aidlShellMonitor.sendIns((byte) 6, (byte) 0x62, (byte) 0x24, (byte) cmdData.length,
                cmdData, new InstructionSendDataCallback.Stub() {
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
        BaseUtil.log(TAG, "mResultCode " + mResultCode);
        // A non-zero status or a null reply both return null, which makes the calling loop abandon
        // the whole operation.
        if (mResultCode == 0 && mResultData != null) {
            return mResultData;
        }
        return null;
    }

    @Override
    public int startPinInput(int timeoutTime, String name, int prompt_num, int minLen, int maxLen, int algorithm,
                             byte[] formatData, int PANLen, byte[] PANBlock, ICallbackListener listener) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "timeoutTime = " + timeoutTime + "packageName" + name + "supportBypass" + prompt_num
                + "pinLenMin" + minLen + "pinLenMax" + maxLen + "pinblockFormat" + algorithm + "formatData"
                + HexUtil.bytesToHexString(formatData));
        isAllow("startPinInput", "customer");

        int keyType = 0;
        int tag = Core.CALLBACK_PIN.getValue();
        byte[] cmdHead = new byte[14];
        cmdHead[0] = (byte) Core.PIN_CMD_PREPARE.getValue();
        aidlPinpad.setPinKeyboardMode(0);
        byte[] key_num = aidlPinpad.getButtonNum();
        // Turns each digit value into its ASCII character: 5 becomes "5", which is 0x35. A
        // two-digit value keeps only its first character.
        for (int i = 0; i < key_num.length; i++) {
            key_num[i] = ("" + key_num[i]).getBytes()[0];
        }
        Log.d(TAG, "key random " + HexUtil.bytesToHexString(key_num));
        // The digits start at offset 4 of the 14-byte header, so at most ten values fit.
        System.arraycopy(key_num, 0, cmdHead, 4, key_num.length);
        // This call happens before the name is checked, so listener hears the prepare command even
        // when the method then returns Fail.
        listener.emvCoreCallback(tag, cmdHead, new byte[1], new int[]{key_num.length});
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuffer = new StringBuilder();
        // Lists every allowed PIN length: minLen 4 and maxLen 6 give "4,5,6". When minLen is
        // greater than maxLen the list is empty.
        for (int minLenTemp = minLen; minLenTemp <= maxLen; minLenTemp++) {
            if (minLenTemp == maxLen) {
                stringBuffer.append(minLenTemp);
            } else {
                stringBuffer.append(minLenTemp + ",");
            }
        }
        if ("".equals(name) | name.length() != 8) {
            return ResultCode.Fail.getValue();
        }

        String keyPurpose = name.substring(2, 3);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = name.substring(4);
        BaseUtil.log(TAG, "gerteckeyIndex " + alvoniaKeyIndex);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        BaseUtil.log(TAG, "topwisekeyIndex " + keyIndex);
        BaseUtil.log(TAG, "keyIndex " + keyIndex);
        Bundle bundle = new Bundle();
        bundle.putInt("timeout", timeoutTime);
        bundle.putInt("wkeyid", keyIndex);
        bundle.putInt("keytype", keyType);
        bundle.putInt("minlength", minLen);
        bundle.putInt("maxlength", maxLen);
        bundle.putInt("key_type", 0);
        bundle.putByteArray("pin_button_num", key_num);
        // Only the first PANLen bytes are used when PANBlock is longer; otherwise the whole block
        // is used. Either way the bytes are decoded with the platform default charset.
        if (PANBlock.length > PANLen) {
            byte[] pan = new byte[PANLen];
            System.arraycopy(PANBlock, 0, pan, 0, PANLen);
            bundle.putString("pan", new String(pan));
        } else {
            bundle.putString("pan", new String(PANBlock));
        }
        // With bit 0 of prompt_num set, "0," goes in front of the length list, so "4,5,6" becomes
        // "0,4,5,6".
        String pre = (prompt_num & 0x01) == 1 ? "0," : "";
        bundle.putString("input_pin_mode", pre + stringBuffer.toString());
        // PinpadUtil.transferPinBlockFormat turns the caller's format code into the pinpad's own
        // value.
        bundle.putInt("algorithm", PinpadUtil.transferPinBlockFormat(algorithm));
        CountDownLatch latch = new CountDownLatch(1);
        aidlPinpad.getPin(bundle, new MyPinInputCallBack(listener, name, algorithm, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int generatePINPrepareData(byte[] mathingNum, Button btnB1, Button btnB2, Button btnB3, Button btnB4,
                                      Button btnB5, Button btnB6, Button btnB7, Button btnB8, Button btnB9, Button btnB0, Button btnCannel, Button btnConfirm, Button btnClean, Activity activity) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "btnB1" + btnB1 + "btnB2" + btnB2 + "btnB3" + btnB3 + "btnB4" + btnB4 + "btnB5" + btnB5
                + "btnB6" + btnB6 + "btnB7" + btnB7 + "btnB8" + btnB8 + "btnB9" + btnB9 + "btnB0" + btnB0 + "btnCancel"
                + btnCannel + "btnClean" + btnClean + "btnConfirm" + btnConfirm);
        isAllow("generatePINPrepareData", "customer");
        aidlPinpad.setPinPadLayout(PinpadUtil.getKeyLayout(new Button[]{btnB1, btnB2, btnB3, btnB4, btnB5,
                btnB6, btnB7, btnB8, btnB9, btnB0, btnCannel, btnClean, btnConfirm}));
        return 0;
    }

    @Override
    public int startPinInputForIPEK(int timeoutTime, String name, int prompt_num, int minLen, int maxLen, int algorithm,
                                    byte[] formatData, int PANLen, byte[] PANBlock, ICallbackListener listener) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "timeoutTime = " + timeoutTime + "packageName" + name + "supportBypass" + prompt_num
                + "pinLenMin" + minLen + "pinLenMax" + maxLen + "pinblockFormat" + algorithm + "formatData"
                + HexUtil.bytesToHexString(formatData));
        isAllow("startPinInputForIPEK", "factory");

        int keyType = 0;
        int tag = Core.CALLBACK_PIN.getValue();
        byte[] cmdHead = new byte[14];
        cmdHead[0] = (byte) Core.PIN_CMD_PREPARE.getValue();
        aidlPinpad.setPinKeyboardMode(0);
        byte[] key_num = aidlPinpad.getButtonNum();
        for (int i = 0; i < key_num.length; i++) {
            key_num[i] = ("" + key_num[i]).getBytes()[0];
        }

        BaseUtil.log(TAG, "key random " + HexUtil.bytesToHexString(key_num));
        System.arraycopy(key_num, 0, cmdHead, 4, key_num.length);
        listener.emvCoreCallback(tag, cmdHead, new byte[1], new int[]{key_num.length});
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("timeout", timeoutTime);
        if ("".equals(name) || name.length() != 8) {
            return ResultCode.Fail.getValue();
        }

        String keyPurpose = name.substring(2, 3);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = name.substring(4);
        BaseUtil.log(TAG, "gerteckeyIndex " + alvoniaKeyIndex);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);

        if (keyIndex == -1) {
            BaseUtil.log(TAG, "keyIndex error");
            return ResultCode.Fail.getValue();
        }
        BaseUtil.log(TAG, "topwisekeyIndex " + keyIndex);
        bundle.putInt("wkeyid", keyIndex);
        bundle.putInt("keytype", keyType);
        bundle.putInt("key_type", 22);
        bundle.putInt("minlength", minLen);
        bundle.putInt("maxlength", maxLen);
        bundle.putByteArray("pin_button_num", key_num);
        if (PANBlock.length > PANLen) {
            byte[] pan = new byte[PANLen];
            System.arraycopy(PANBlock, 0, pan, 0, PANLen);
            bundle.putString("pan", new String(pan));
        } else {
            bundle.putString("pan", new String(PANBlock));
        }
        StringBuilder stringBuffer = new StringBuilder();
        for (int minLenTemp = minLen; minLenTemp <= maxLen; minLenTemp++) {
            if (minLenTemp == maxLen) {
                stringBuffer.append(minLenTemp);
            } else {
                stringBuffer.append(minLenTemp + ",");
            }
        }
        String pre = (prompt_num & 0x01) == 1 ? "0," : "";
        bundle.putString("input_pin_mode", pre + stringBuffer.toString());
        bundle.putInt("algorithm", PinpadUtil.transferPinBlockFormat(algorithm));
        CountDownLatch latch = new CountDownLatch(1);
        aidlPinpad.getPin(bundle, new MyPinInputCallBack(listener, name, algorithm, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps request codes to device key types. keyAlgo matters only for IPEK requests: "A0" selects
     * AES DUKPT, anything else, including null, selects DES.
     */
    private KeyType getKeyType(String keyAlgo, int keyType) {
        KeyType key;
        if (keyType == Key.KEY_REQUEST_TLK.getValue()) {
            key = KeyType.KEY_TYPE_SPECIAL;
        } else if (keyType == Key.KEY_REQUEST_TMK.getValue()) {
            key = KeyType.KEY_TYPE_TMK;
        } else if (keyType == Key.KEY_REQUEST_IPEK.getValue()) {
            key = keyAlgo != null && keyAlgo.equals("A0") ? KeyType.KEY_TYPE_DUKPT_AES_IPEK : KeyType.KEY_TYPE_DUKPT_DES_IPEK;
        } else if (keyType == Key.KEY_REQUEST_KBPK.getValue() || keyType == Key.KEY_REQUEST_TR31_KBPK.getValue()) {
            key = KeyType.KEY_TYPE_PROCESS_KEY;
        } else if (keyType == Key.KEY_REQUEST_PEK.getValue()) {
            key = KeyType.KEY_TYPE_PEK;
        } else if (keyType == Key.KEY_REQUEST_DEK.getValue()) {
            key = KeyType.KEY_TYPE_TEK;
        } else if (keyType == Key.KEY_REQUEST_DDEK.getValue()) {
            key = KeyType.KEY_TYPE_TMK;
        } else if (keyType == Key.KEY_REQUEST_MAK.getValue()) {
            key = KeyType.KEY_TYPE_FIXED_MAK;
        } else if (keyType == Key.KEY_REQUEST_DMAK.getValue()) {
            key = KeyType.KEY_TYPE_DAM_KEY;
        } else {
            key = KeyType.KEY_TYPE_NULL;
        }
        return key;
    }

    /**
     * Accepted lengths are 8 bytes for DS and DD, 16 or 24 for 3D and DK, and 16, 24 or 32 for A0.
     * Any other algorithm passes whatever its length: a 24-byte "DS" key fails, while a 24-byte
     * "RS" key passes.
     */
    private boolean checkKeyLength(String name, byte[] key) {
        String keyAlgo = name.substring(0, 2);

        if (keyAlgo.equals("DS")) {
            if (key.length != 8) {
                return false;
            }
        } else if (keyAlgo.equals("3D")) {
            if (key.length != 16 && key.length != 24) {
                return false;
            }
        } else if (keyAlgo.equals("DD")) {
            if (key.length != 8) {
                return false;
            }
        } else if (keyAlgo.equals("DK")) {
            if (key.length != 16 && key.length != 24) {
                return false;
            }
        } else if (keyAlgo.equals("A0")) {
            if (key.length != 16 && key.length != 24 && key.length != 32) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int genKBPKKey(Tr31Mode tr31Mode, int keyType, String name, AsymmetricKey initKey,
                          BytesTypeValue encryptKBPKKey) throws RemoteException {
        reBindIfNeed();
        isAllow("genKBPKKey", "factory");
        String keyAlgo = name.substring(0, 2);
        String keyPurpose = name.substring(2, 3);
        KeyType key = getKeyType(keyAlgo, keyType);
        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = name.substring(4);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        byte[] keyInfo = saveKeyInfo(key.getType(), name);
        BaseUtil.log(TAG, "keyInfoBytes " + HexUtil.bcd2str(keyInfo));
        return aidlPinpad.genKBPKKey(tr31Mode, key, keyIndex, initKey, keyInfo, encryptKBPKKey);
    }

    @Override
    public int loadKeyByTr31Mode(int kbpkType, String kbpkName, int keyType, String keyName,
                                 String encryptKeyIndex, byte[] TR31Data, BytesTypeValue dataPlainLen) throws RemoteException {
        reBindIfNeed();
        isAllow("loadKeyByTr31Mode", "factory");
        String keyAlgo = kbpkName.substring(0, 2);
        String keyPurpose = kbpkName.substring(2, 3);
        KeyType key = getKeyType(keyAlgo, kbpkType);
        String keyAlgo2 = keyName.substring(0, 2);
        String keyPurpose2 = keyName.substring(2, 3);
        KeyType key2 = getKeyType(keyAlgo2, keyType);

        BaseUtil.log(TAG, "keyPurpose " + keyPurpose);
        String alvoniaKeyIndex = kbpkName.substring(4);
        int keyIndex = getTopwiseKeyIndex(keyPurpose, alvoniaKeyIndex);
        BaseUtil.log(TAG, "keyIndexKBPK " + keyIndex);

        BaseUtil.log(TAG, "keyPurpose " + keyPurpose2);
        String alvoniaKeyIndex2 = keyName.substring(4);
        int keyIndex2 = getTopwiseKeyIndex(keyPurpose2, alvoniaKeyIndex2);
        BaseUtil.log(TAG, "keyIndexTR31 " + keyIndex2);

        byte[] keyInfo = saveKeyInfo(key2.getType(), keyName);
        BaseUtil.log(TAG, "keyInfoBytes " + HexUtil.bcd2str(keyInfo));
        BytesTypeValue bytesTypeValue = new BytesTypeValue();
        aidlPinpad.loadKeyByTr31ModeExt(key, keyIndex, key2, keyIndex2, encryptKeyIndex, TR31Data, keyInfo, bytesTypeValue);
        BaseUtil.log(TAG, "tempBytes " + HexUtil.bcd2str(bytesTypeValue.getData()));
        if (bytesTypeValue.getData() == null || bytesTypeValue.getData().length < 2) {
            return ResultCode.Fail.getValue();
        }
        dataPlainLen.setData(bytesTypeValue.getData());
        byte[] kcv = new byte[2];
        System.arraycopy(bytesTypeValue.getData(), 0, kcv, 0, kcv.length);
        dataPlainLen.setData(kcv);
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int eccKeyGen(EccCurveID eccCurveID, byte[] name, int keyIndex, byte[] pubKeyData_X, int[] pubKeyLen_X)
            throws RemoteException {
        reBindIfNeed();
        isAllow("eccKeyGen", "factory");
        // No ECC operation is offered here, so no key is made.
        return ResultCode.Fail.getValue();
    }

    @Override
    public int eccSign(EccCurveID eccCurveID, byte[] name, int digestLen, byte[] digest, int keyIndex, byte[] signatureOut)
            throws RemoteException {
        reBindIfNeed();
        isAllow("eccSign", "factory");
        // No ECC operation is offered here, so nothing is signed.
        return ResultCode.Fail.getValue();
    }

    @Override
    public int eccVerify(EccCurveID eccCurveID, byte[] PubKeyData, byte[] name, int digestLen, byte[] digestAndSignature)
            throws RemoteException {
        reBindIfNeed();
        isAllow("eccVerify", "factory");
        // No ECC verification is offered here, so no signature passes.
        return ResultCode.Fail.getValue();
    }

    @Override
    public int eccKeyExchange(EccCurveID eccCurveID, byte[] name, int priKeyIndex, byte[] pubKeyData_X, byte[] sessionKeyOut)
            throws RemoteException {
        reBindIfNeed();
        isAllow("eccKeyExchange", "factory");
        // No ECC operation is offered here, so no session key is agreed.
        return ResultCode.Fail.getValue();
    }

    /**
     * Maps a TR-31 header to a device key type, reading the key-usage field at characters 5–6 and
     * the algorithm character at 7. "B1" with "A" gives the AES DUKPT IPEK, "P0" gives PEK, and
     * the M0 to M8 usages give MAK. A usage with no device type, or a header of six characters or
     * fewer, gives KEY_TYPE_NULL.
     */
    private KeyType getTr31SaveKeyType(String tr31Data) {
        KeyType key;
        if (tr31Data.length() <= 6) {
            return KeyType.KEY_TYPE_NULL;
        }
        String tr31KeyMode = tr31Data.substring(5, 7);
        String tr31KeyAlgo = tr31Data.substring(7, 8);
        BaseUtil.log(TAG, "keyUsage: " + tr31KeyMode);
        BaseUtil.log(TAG, "algo: " + tr31KeyAlgo);
        if ("B0".equals(tr31KeyMode)) {// bdk
            key = "A".equals(tr31KeyAlgo) ? KeyType.KEY_TYPE_DUKPT_AES_BDK : KeyType.KEY_TYPE_DUKPT_DES_BDK;
        } else if ("B1".equals(tr31KeyMode)) {// ipek
            key = "A".equals(tr31KeyAlgo) ? KeyType.KEY_TYPE_DUKPT_AES_IPEK : KeyType.KEY_TYPE_DUKPT_DES_IPEK;
        } else if ("B2".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("C0".equals(tr31KeyMode)) {// cvk
            key = KeyType.KEY_TYPE_NULL;
        } else if ("D0".equals(tr31KeyMode)) {// fix-tdk
            key = KeyType.KEY_TYPE_FIXED_TDK;
        } else if ("D1".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("D2".equals(tr31KeyMode)) {// tdk
            key = KeyType.KEY_TYPE_TDK;
        } else if ("E1".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("E2".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("E3".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("E4".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("E5".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("E6".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("I0".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("K0".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_TEK;
        } else if ("K1".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("K2".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("K3".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else if ("M0".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("M1".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("M2".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("M3".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("M4".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("M5".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("M6".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("M7".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("M8".equals(tr31KeyMode)) {// mak
            key = KeyType.KEY_TYPE_MAK;
        } else if ("P0".equals(tr31KeyMode)) {// pek
            key = KeyType.KEY_TYPE_PEK;
        } else if ("S0".equals(tr31KeyMode)) {
            key = KeyType.KEY_TYPE_NULL;
        } else {
            key = KeyType.KEY_TYPE_NULL;
        }

        return key;
    }

    /**
     * Throws RemoteException, so a refused call never reaches its device command. It checks first
     * that the device project's method table lists name, and then that the caller holds the
     * authority ("customer" or "factory").
     */
    private void isAllow(String name, String authority) throws RemoteException {
        if (!MethodUtil.isSupport(getDeviceProject(), name)) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        }
        if (!checkPermission(authority)) {
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
        }
    }

    /**
     * Falls back to "Z3909" when the property is absent, so a device without it is checked against
     * that project's method table.
     */
    private String getDeviceProject() throws RemoteException {
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    /**
     * Runs the check only when BaseUtil.isNeedPermission is true, and otherwise grants every call.
     * The package name comes from the context most recently passed to getInstance.
     */
    private boolean checkPermission(String authority) throws RemoteException {
        if (BaseUtil.isNeedPermission()) {
            if (!aidlPm.checkUseFunctionPermission(mContext.getPackageName(), authority)) {
                BaseUtil.log(TAG, "no Permission");
                return false;
            }
        }
        return true;
    }

    @Override
    public void enablePinBlindMode(boolean isEnable) throws RemoteException {
        isAllow("enablePinBlindMode", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.key.pin_blind_mode_switch", isEnable ? "true" : "false");
    }

    @Override
    public boolean getPinBlindModeStatus() throws RemoteException {
        isAllow("getPinBlindModeStatus", "customer");
        return aidlSystem
                .SystemPropertiesGet("persist.sys.key.pin_blind_mode_switch", "false").equals("true");
    }

    /**
     * The JVM initialises this class on first access to Instance and serialises that
     * initialisation, so concurrent first calls still build a single Kms.
     */
    public static class SingletonHolder {
        public static Kms Instance = new Kms();
    }
}
