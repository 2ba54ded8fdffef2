/*
 * Exposes the terminal clock through the device service: it reads local time into a caller buffer,
 * sets the system time and time zone, and controls automatic time zone and the time source. Each
 * public method first calls reBindIfNeed, which probes the system stub and fetches the binder
 * again if the probe throws. It then calls isAllow, which rejects the call unless the device
 * project supports the method and the caller holds the required permission level. The stubs are
 * built once, from the service passed to the first getInstance call, and only reBind replaces
 * them.
 */
package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.CLOCK_e_ProvidedTime;
import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.IClock;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Clock implements IClock {
    private static final String TAG = "DAL_LIB_Clock";

    /**
     * Static and overwritten by every getInstance call, so permission checks use the package of
     * the most recently passed context.
     */
    private static Context mContext;

    private static AidlDeviceService mDeviceService = null;
    AidlSystem aidlSystem;
    AidlPM     aidlPm;

    private static final int MAX_TRY_TIMES = 3;

    /**
     * The holder class loads on the first call, after both static fields are assigned, so the
     * constructor sees this first service. Later calls replace the static fields but not the
     * instance's stubs.
     */
    public static Clock getInstance(Context context, AidlDeviceService deviceService) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        mDeviceService = deviceService;
        return SingletonHolder.Instance;
    }

    public static class SingletonHolder {
        public static Clock Instance = new Clock();
    }

    /**
     * If the service is null or a lookup throws, the stubs stay null. The probe in checkIfNeed
     * then throws on the first call and triggers reBind.
     */
    private Clock() {
        try {
            aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes up to MAX_TRY_TIMES attempts, one second apart, to fetch the device service binder by
     * name through DalLiteUser.getService and rebuild both stubs. After three failures it returns
     * without throwing.
     */
    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int failTimes = 0;
        while (failTimes < MAX_TRY_TIMES) {
            try {
                mDeviceService = AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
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
     * Returns true when the liveness probe throws for any reason, including a null system stub.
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
    public int getDateTime(byte[] timedate) throws RemoteException {
        reBindIfNeed();
        isAllow("getDateTime", "customer");
        BaseUtil.log(TAG, "packageName=" + mContext.getPackageName());
        // Formats the current local time as 14 characters, so timedate must hold at least 14
        // bytes; nothing past them is written.
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yyyyMMddHHmmss");
        String data = formatter.format(new Date());
        System.arraycopy(data.getBytes(), 0, timedate, 0, data.length());
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int setDateTime(byte[] timedate) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "setDateTime==dateTime =" + new String(timedate));

        // Needs the factory permission level, while the other methods here ask for customer. The
        // argument has already been logged before this check.
        isAllow("setDateTime", "factory");

        // The whole array is decoded with the platform default charset and passed on as is.
        // SUCCESS is returned whenever the remote call does not throw.
        String str = new String(timedate);

        BaseUtil.log(TAG, str);
        aidlSystem.updateSysTime(str);
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int timeZoneSet(TimeZone timezone) throws RemoteException {
        reBindIfNeed();
        isAllow("timeZoneSet", "customer");
        BaseUtil.log(TAG, timezone.getID());
        // Only the zone ID string, such as America/Sao_Paulo, is sent to the service.
        aidlSystem.setTimeZone(timezone.getID());

        return 0;
    }

    @Override
    public void autoTimeZoneEnable(boolean enable) throws RemoteException {
        reBindIfNeed();
        isAllow("autoTimeZoneEnable", "customer");
        aidlSystem.autoTimeZoneEnable(enable);
    }
    @Override
    public void setProvidedTime(CLOCK_e_ProvidedTime time) throws RemoteException {
        reBindIfNeed();
        isAllow("setProvidedTime", "customer");
        // The enum crosses the binder as its integer type code.
        aidlSystem.setProvidedTime(time.getType());
    }


    /**
     * Project support is checked before permission, so an unsupported method fails with the
     * no-support message even for a permitted caller. Both failures surface as RemoteException.
     */
    private void isAllow(String method, String permissionStr) throws RemoteException {
        if (!MethodUtil.isSupport(getDeviceProject(), method)) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        } else if (!checkPermission(permissionStr)) {
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
        }
    }

    /**
     * Falls back to a fixed default project name when the property is unset.
     */
    private String getDeviceProject() throws RemoteException {
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    /**
     * When BaseUtil reports that no permission is needed, every call passes. Otherwise the PM
     * service decides whether this package holds the given level.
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
