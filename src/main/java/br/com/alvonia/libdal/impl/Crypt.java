/*
 * Supplies random bytes from the PIN pad generator, using the same binding, rebind and permission
 * scheme as the clock module. The PIN pad stub is fetched only when the ro.sp.support property is
 * "true" or unset. Otherwise it stays null, and genereateRandomNum reports the feature as
 * unsupported. Each call first probes the system stub and rebinds on failure, then checks project
 * support and the customer permission level before using the PIN pad.
 */
package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.ICrypt;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.system.AidlSystem;

public class Crypt implements ICrypt {
    private static final String TAG = "DAL_LIB_LED";

    private static Context mContext;

    private static AidlDeviceService mDeviceService = null;

    /**
     * PIN pad index passed to getPinPad, 0 on every bind.
     */
    private int pinPadModel = 0;

    AidlSystem aidlSystem;
    AidlPinpad aidlPinpad;
    AidlPM     aidlPm;

    private static final int MAX_TRY_TIMES = 3;

    /**
     * The singleton is built on the first call, so its stubs come from the first service passed;
     * later calls only update the static fields.
     */
    public static Crypt getInstance(Context context, AidlDeviceService deviceService) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        mDeviceService = deviceService;
        return SingletonHolder.Instance;
    }

    public static class SingletonHolder {
        public static Crypt Instance = new Crypt();
    }


    private Crypt() {
        try {
            aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            if (aidlSystem.SystemPropertiesGet("ro.sp.support", "true").equals("true"))
                aidlPinpad = AidlPinpad.Stub.asInterface(mDeviceService.getPinPad(pinPadModel));
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
        } catch (Exception e) {
            // A failed lookup (null service) leaves the stubs null; the first call's
            // reBindIfNeed binds them.
            e.printStackTrace();
        }

    }

    /**
     * Retries up to three times with a one-second pause. The PIN pad is bound under the same
     * property test as in the constructor, so on a device without one aidlPinpad stays null.
     */
    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int failTimes = 0;
        while (failTimes < MAX_TRY_TIMES) {
            try {
                mDeviceService = AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
                if (aidlSystem.SystemPropertiesGet("ro.sp.support", "true").equals("true"))
                    aidlPinpad = AidlPinpad.Stub.asInterface(mDeviceService.getPinPad(pinPadModel));
                aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
                BaseUtil.log(TAG, "reBindIfneed return");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
                failTimes++;
                BaseUtil.log(TAG, "reBindIfneed tryTimes=" + failTimes);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception from the probe, including one from a null system stub, means the binding must
     * be rebuilt.
     */
    private boolean checkIfNeed() {
        try {
            aidlSystem.checkBindTopUsdkService();
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.log(TAG, "checkIfNeed e is " + e);
            return true;
        }
        return false;
    }

    private void reBindIfNeed() {
        if (checkIfNeed()) {
            reBind();
        }
    }

    @Override
    public int genereateRandomNum(int length, byte[] buffer) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "genereateRandomNum==length =" + length);
        isAllow("genereateRandomNum", "customer");
        // Checked after rebinding, because reBind is the only place besides the constructor that
        // can set this stub.
        if (aidlPinpad == null) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        }

        // fill the buffer with chunks from the pinpad random generator
        byte[] randombuf;
        // Each pass copies one getRandom chunk and trims the last one to fit. With length 20 and
        // 8-byte chunks, copies of 8, 8 and 4 bytes land at offsets 0, 8 and 16, and index jumps
        // to 24, ending the loop. A length of 0 makes no remote call, and buffer must hold at
        // least length bytes.
        for (int index = 0; index < length; index += randombuf.length) {
            randombuf = aidlPinpad.getRandom();
            if (randombuf.length + index > length) {
                System.arraycopy(randombuf, 0, buffer, index, length - index);
            } else {
                System.arraycopy(randombuf, 0, buffer, index, randombuf.length);
            }
        }

        return ResultCode.SUCCESS.getValue();
    }


    /**
     * Support is tested before permission, and either failure becomes a RemoteException.
     */
    private void isAllow(String method, String permissionStr) throws RemoteException {
        if (!MethodUtil.isSupport(getDeviceProject(), method)) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        } else if (!checkPermission(permissionStr)) {
            throw new RemoteException(
                    BaseUtil.getRemoteExceptionMessage());
        }
    }

    /**
     * MethodUtil uses this project name, read from a system property with a fixed default when
     * unset, to decide which methods the device supports.
     */
    private String getDeviceProject() throws RemoteException {
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    /**
     * Skipped entirely when BaseUtil says no permission is needed. Otherwise the PM service checks
     * this package against the named level.
     */
    private boolean checkPermission(String permission) throws RemoteException {
        if (!BaseUtil.isNeedPermission()) return true;
        if (aidlPm.checkUseFunctionPermission(mContext.getPackageName(), permission)) {
            return true;
        } else {
            BaseUtil.log(TAG, "no Permission");
            return false;
        }
    }

}
