/*
 * Drives four indicator LEDs through a remote LED service, using handles held by one shared
 * instance. The single public call first runs reBindIfNeed, which fetches the system, LED and
 * package manager handles again when a probe call throws. It then runs isAllow, which checks the
 * device project and the customer permission, and finally sends a four-character on/off mask.
 */
package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.ILED;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.led.AidlLed;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.system.AidlSystem;

public class Led implements ILED {

	private static final String TAG = "DAL_LIB_LED";
	private static final int MAX_TRY_TIMES = 3;
	AidlSystem aidlSystem;
	AidlLed aidlLed;
	AidlPM aidlPm;
	private static AidlDeviceService mDeviceService;
	private static Context mContext;

	/**
	 * Runs once, when SingletonHolder loads, using the service passed to the first getInstance
	 * call. Failures leave the handles null, and the first bind check then repairs them through
	 * reBind.
	 */
	private Led() {
		try {
			aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
			aidlLed = AidlLed.Stub.asInterface(mDeviceService.getLed());
			aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class SingletonHolder {

		public static Led Instance = new Led();
	}

	public static Led getInstance(Context context, AidlDeviceService deviceService) {
		BaseUtil.log(TAG, "getInstance ==");
		mContext = context;
		mDeviceService = deviceService;
		return SingletonHolder.Instance;
	}

	/**
	 * Makes at most three attempts, one second apart, and keeps the old handles if all of them
	 * fail.
	 */
	private void reBind() {
		int tryTimes = 0;
		BaseUtil.log(TAG, "checkIfNeed " + "reBind");
		while (tryTimes < MAX_TRY_TIMES) {
			try {
				mDeviceService =  AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
				aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
				aidlLed = AidlLed.Stub.asInterface(mDeviceService.getLed());
				aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
				BaseUtil.log(TAG, "reBindIfneed " + "return");
				break;
			} catch (Exception e) {
				e.printStackTrace();
				BaseUtil.log(TAG, "reBindIfneed " + "e is " + e);
			}
			tryTimes++;
			BaseUtil.log(TAG, "reBindIfneed " + "tryTimes=" + tryTimes);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any exception from the probe, including a NullPointerException on a null aidlSystem, counts
	 * as needing a rebind.
	 */
	private boolean checkIfNeed() {
		try {
			aidlSystem.checkBindTopUsdkService();
		} catch (Exception e) {
			e.printStackTrace();
			BaseUtil.log(TAG, "checkIfNeed " + "e is " + e);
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
	 * The mask is ordered blue, green, yellow, red, which is not the parameter order. For example,
	 * led(true, false, true, false) lights red and yellow and sends "0011".
	 */
	@Override
	public int led(boolean red, boolean green, boolean yellow, boolean blue) throws RemoteException {
		reBindIfNeed();
		isAllow("led", "customer");
		String tmp = (blue ? "1" : "0") + (green ? "1" : "0") + (yellow ? "1" : "0") + (red ? "1" : "0");
		Boolean result = aidlLed.setAllLed(tmp);
		// The service's answer is unboxed here: true maps to SUCCESS and false to Fail.
		if (result) {
			return ResultCode.SUCCESS.getValue();
		} else {
			return ResultCode.Fail.getValue();
		}
	}

	/**
	 * Unsupported operations fail before the permission check runs.
	 */
	private void isAllow(String operation, String permission) throws RemoteException {
		String deviceProject = getDeviceProject();
		if (!MethodUtil.isSupport(deviceProject, operation)) {
			throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
		}
		if (!checkPermission(permission)) {
			throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
		}
	}

	private String getDeviceProject() throws RemoteException {
		return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
	}

	/**
	 * Every permission passes unless BaseUtil requires permissions; the query then needs the
	 * non-null context given to getInstance.
	 */
	private boolean checkPermission(String permission) throws RemoteException {
		if (BaseUtil.isNeedPermission()) {
			boolean isAllow = aidlPm.checkUseFunctionPermission(mContext.getPackageName(), permission);
			if (!isAllow) {
				BaseUtil.log(TAG, "no Permission");
				return isAllow;
			}
		}
		return true;
	}


}
