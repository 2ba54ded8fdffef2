/*
 * Declares key management and PIN entry. This covers key name lookup and existence checks,
 * on-screen PIN pad preparation from caller Buttons and their Activity, PIN capture with a named
 * key, KSN read and increment, and PED erase. It also covers TR-31 key loading and KBPK
 * generation, KCV queries, symmetric data encryption, ECC key generation, exchange, signing and
 * verification, and IPEK variants of encryption and PIN input. Both PIN input calls take an
 * ICallbackListener, so the callee holds a binder callback it can invoke through emvCoreCallback.
 * Results come back as int codes, with data in caller arrays, int-array lengths or BytesTypeValue
 * holders.
 */
package br.com.alvonia.libdal.interfaces;

import android.app.Activity;
import android.os.RemoteException;
import android.widget.Button;

import br.com.alvonia.libdal.enums.EccCurveID;

import com.topwise.cloudpos.aidl.keymanager.AsymmetricKey;
import br.com.alvonia.libdal.util.BytesTypeValue;
import com.topwise.cloudpos.aidl.keymanager.Tr31Mode;

/**
 * Keys are mostly named by a string plus an int type, index or block; checkKeyExist's doc points
 * to KMS_KeyType for the type values.
 */
public interface IKMS {

    /**
     * Takes an on/off flag; getPinBlindModeStatus is the matching query.
     */
    public void enablePinBlindMode(boolean enable) throws RemoteException;

    /**
     * Returns a boolean rather than an int code, unlike most calls here.
     */
    public boolean getPinBlindModeStatus() throws RemoteException;

    /**
     * Gets keyNames from saved keys based on groupID
     *
     * @param groupInfo name group
     * @return keyNames
     */
    public int getKeysName(int groupInfo, String[] keyName) throws RemoteException;

    /**
     * Check if the key is existed or not
     *
     * @param keyName name key
     * @param keyType type key {@link br.com.alvonia.libdal.enums.KMS_KeyType}
     * @return keyInfo status
     */
    public int checkKeyExist(String keyName, int keyType) throws RemoteException;

    /**
     * Prepare the PIN pad with the given keypad buttons.
     *
     * @param preDataOut Prepared data returned
     * @param activity   Activity holding the keypad
     * @return Return result
     */
    public int generatePINPrepareData(byte[] preDataOut, Button deleteBtn, Button cancelBtn, Button enterBtn, Button btn0, Button btn1, Button btn2, Button btn3, Button btn4, Button btn5, Button btn6, Button btn7, Button btn8, Button btn9, Activity activity) throws RemoteException;

    /**
     * Start PIN input.
     *
     * @param keyType    Key type to be used for PIN encryption
     * @param keyName    Key name to be used for PIN encryption
     * @param keyIndex   Key index to be used for PIN encryption
     * @param pinInfoOut Extra PIN information
     * @param pinData    PIN data
     * @return Return result
     */
    public int startPinInput(int keyType, String keyName, int keyIndex, int maxLen, int pinBlock, int fixedPin, byte[] pinData, int pinDataLen, byte[] pinInfoOut, ICallbackListener callback) throws RemoteException;

    /**
     * Get key KSN
     *
     * @param keyName
     * @param keyData
     * @return Return code
     */
    public int getKSN(String keyName, byte[] keyData, int[] keyDataLen) throws RemoteException;

    /**
     * Increase KSN
     *
     * @param keyName
     * @return Return code
     */
    public int increaseKSN(String keyName) throws RemoteException;

    /**
     * 清除PED模块的所有数据
     *
     * @return Return code
     */
    public int erasePED() throws RemoteException;

    /**
     * Load Key by TR31
     *
     * @param mode
     * @param keyName
     * @param keyType
     * @param kbpkName
     * @param tr31Block
     * @param keyVerifyData
     * @param out
     * @return Return code
     */
    public int loadKeyByTr31Mode(int mode, String keyName, int keyType, String kbpkName, String tr31Block, byte[] keyVerifyData, BytesTypeValue out) throws RemoteException;

    /**
     * Gen KBPK Key To TR31
     *
     * @param tr31Mode
     * @param keyBlock
     * @param keyName
     * @param keyDataText
     * @param out
     * @return Return code
     */
    public int genKBPKKey(Tr31Mode tr31Mode, int keyBlock, String keyName, AsymmetricKey keyDataText, BytesTypeValue out) throws RemoteException;

    /**
     * Save Key with Algorithm
     *
     * @return Return code
     */
    public int updateKeyWithAlgorithm(int keyType, int keyIndex, int algorithm, byte[] decryptKey, byte[] encryptKey, boolean kcvEnable, int kcvMode, byte[] kcvValue, String kcvName, int kcvLength, int kcvRef, byte[] kcvOut) throws RemoteException;

    /**
     * Gets key KCV
     *
     * @param keyName
     * @param keyBlock
     * @param checkMode
     * @param keyKCV    out data
     * @param keyKCVLen length data
     * @return Return code
     */
    public int getKeyKCV(String keyName, int keyBlock, int checkMode, byte[] keyKCV, int[] keyKCVLen) throws RemoteException;

    /**
     * 数据加解密算法Ex
     *
     * @param mode        Mode
     * @param dencAlg     Algorithm mode
     * @param dencKeyName Name of key
     * @param dencKeyType Key Type
     * @param algOptions  Algorithm options
     * @param vecIn       Initial vector
     * @param vecInLen    IV length
     * @param dataIn      Data to be handled
     * @param dataInLen   Data length
     * @param vecOut      Returned vector
     * @param dataOut     Result of the return data
     * @param dataOutLen  Return data length
     * @return Error code
     */
    public int dataEnDecryptEx(int mode, int dencAlg, String dencKeyName, int dencKeyType, int algOptions, byte[] vecIn, int vecInLen, byte[] dataIn, int dataInLen, byte[] vecOut, byte[] dataOut, int[] dataOutLen) throws RemoteException;

    /**
     * ECC密钥交换协议
     *
     * @param curveID ECC curve
     * @return Return result
     */
    public int eccKeyExchange(EccCurveID curveID, byte[] prvData, int prvDataLen, byte[] pukData, byte[] dataOut) throws RemoteException;

    /**
     * ECC密钥生成
     *
     * @param curveID ECC curve
     * @return Return result
     */
    public int eccKeyGen(EccCurveID curveID, byte[] prvData, int prvDataLen, byte[] pukData, int[] pukDataLen) throws RemoteException;

    /**
     * ECC签名
     *
     * @param curveID ECC curve
     * @return Return result
     */
    public int eccSign(EccCurveID curveID, byte[] SignData, int SignDataLen, byte[] dataHash, int dataHashLen, byte[] dataEcc) throws RemoteException;

    /**
     * ECC验签
     *
     * @param curveID ECC curve
     * @param pukData Public key input
     * @return Return result
     */
    public int eccVerify(EccCurveID curveID, byte[] pukData, byte[] dataEcc, int checkMode, byte[] dataHash) throws RemoteException;

    /**
     * IPEK 加解密接口
     *
     * @param algMode
     * @param algOptions
     * @param srcKeyName
     * @param srcKeyType
     * @param srcKeyBlock
     * @param vi
     * @param viLen
     * @param dataIn
     * @param dataInLen
     * @param dataOut
     * @param dataOutLen
     * @return Return code
     */
    public int dataEnDecryptForIPEK(int algMode, int algOptions, String srcKeyName, int srcKeyType, int srcKeyBlock, byte[] vi, int viLen, byte[] dataIn, int dataInLen, byte[] dataOut, int[] dataOutLen) throws RemoteException;

    /**
     * IPEK PIN 输入接口
     *
     * @param keyType
     * @param keyName
     * @param keyIndex
     * @param maxLen
     * @param pinBlock
     * @param fixedPin
     * @param pinData
     * @param pinDataLen
     * @param pinInfoOut
     * @param callback
     * @return Return code
     */
    public int startPinInputForIPEK(int keyType, String keyName, int keyIndex, int maxLen, int pinBlock, int fixedPin, byte[] pinData, int pinDataLen, byte[] pinInfoOut, ICallbackListener callback) throws RemoteException;
}
