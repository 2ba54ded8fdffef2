/*
 * Plays a buzzer tone through a device abstraction layer backed by a remote device service. One
 * shared instance gets the system, shell-monitor and PM interfaces from the service that is static
 * at the moment the holder class is first touched, so the first getInstance call must supply a
 * working service. Each buzzer call first probes the system interface and rebinds if the probe
 * throws. It then checks that the device project supports the method and that the caller holds the
 * function permission, and only then sounds the buzzer.
 */
package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.IAudio;
import br.com.alvonia.libdal.util.AudioUtils;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor;
import com.topwise.cloudpos.aidl.system.AidlSystem;

public class Audio implements IAudio {
    private final static String TAG = "DAL_LIB_Audio";
    /**
     * Static and overwritten by every getInstance call; checkPermission reads the package name
     * from whichever context was passed last.
     */
    private static Context mContext;
    private static AidlDeviceService mDeviceService;
    private static final int MAX_TRY_TIMES = 3;
    AidlSystem aidlSystem;
    AidlShellMonitor aidlShellMonitor;
    AidlPM aidlPm;

    public static class SingletonHolder {
        /**
         * Built once, on first access from getInstance; later calls with another service do not
         * rebuild these interfaces, and only reBind replaces them.
         */
        public static Audio Instance = new Audio();
    }

    /**
     * A failure here, including a null service, is only logged and leaves the interfaces null; the
     * first checkIfNeed then throws and triggers reBind.
     */
    private Audio() {
        try {
            aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Audio getInstance(Context context, AidlDeviceService service) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        mDeviceService = service;
        return SingletonHolder.Instance;
    }

    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < MAX_TRY_TIMES) {
            try {
                // Fetches the service afresh instead of reusing the stored one, which may be the
                // dead connection.
                mDeviceService = AidlDeviceService.Stub.asInterface(
                        DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
                aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
                aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
                BaseUtil.log(TAG, "reBindIfneed return");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
            }

            tryTimes++;
            BaseUtil.log(TAG, "reBindIfneed tryTimes=" + tryTimes);
            // Waits one second between attempts, so three failures cost about three seconds; after
            // that reBind returns quietly and the caller goes on with whatever interfaces it has.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the probe throws for any reason, including a null aidlSystem.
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

    /**
     *
     * @param freq     [in]    buzzer frequency
     * @param duration [in]    duration buzzer on millisecond
     */
    @Override
    public int buzzer(int freq, int duration) throws RemoteException {
        // Must come before isAllow, which uses aidlSystem and aidlPm.
        reBindIfNeed();
        BaseUtil.log(TAG, "buzzer==freq ==" + freq + "duration" + duration);
        // Throws RemoteException if the method is unsupported or permission is denied, so no tone
        // is played; otherwise the result is always SUCCESS.
        isAllow("buzzer", "customer");
        AudioUtils.Sound(freq, duration);
        return ResultCode.SUCCESS.getValue();
    }

    private void isAllow(String method, String function) throws RemoteException {
        if (!MethodUtil.isSupport(getDeviceProject(), method)) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        }

        if (!checkPermission(function)) {
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
        }
    }

    private String getDeviceProject() throws RemoteException {
        // Falls back to the given default when the property is unset.
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    private boolean checkPermission(String function) throws RemoteException {
        // When no permission is required, every caller is allowed without asking the PM service.
        if (BaseUtil.isNeedPermission()) {
            boolean allowed = aidlPm.checkUseFunctionPermission(mContext.getPackageName(), function);
            if (!allowed) {
                BaseUtil.log(TAG, BaseUtil.getRemoteExceptionMessage());
                return false;
            }
        }
        return true;
    }
}
