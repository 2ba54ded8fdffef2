/*
 * Reads device information and tamper state from a secure processor and sets the customer serial
 * number, through remote service handles held by one shared instance. Every public method first
 * calls reBindIfNeed, which probes the system service and fetches all three handles again if the
 * probe throws. It then calls isAllow, which rejects the call unless the device project supports
 * the operation and the caller holds the named permission. Shell-monitor queries are asynchronous:
 * a callback stores the reply in mResultCode and mResultData and counts down a latch, and the
 * caller blocks on that latch before reading those fields.
 */
package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.IInfo;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.HexUtil;
import br.com.alvonia.libdal.util.InsCodeDef;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor;
import com.topwise.cloudpos.aidl.shellmonitor.InstructionSendDataCallback;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.util.concurrent.CountDownLatch;

public class Info implements IInfo {

	/**
	 * Number of attempts reBind makes before giving up; each failed attempt is followed by a one
	 * second sleep.
	 */
	private static final int MAX_TRY_TIMES = 3;

	private static final String TAG = "DAL_LIB_Info";
	/**
	 * Static so that getInstance can set it before the holder class builds the instance; the
	 * constructor reads mDeviceService, and reBind replaces it.
	 */
	private static Context mContext;
	private static AidlDeviceService mDeviceService;
	/**
	 * Written by the reply callbacks on a binder thread and read by the caller once its latch
	 * opens; a method that sends a second instruction overwrites the first reply here.
	 */
	private byte mResultCode;
	CountDownLatch countDownLatch;
	private byte[] mResultData;
	int result = 0;
	AidlSystem aidlSystem;
	AidlShellMonitor aidlShellMonitor;
	AidlPM aidlPm;

	/**
	 * Runs once, when SingletonHolder is first loaded, so it sees the service passed to the first
	 * getInstance call. Any failure, including a null service, is swallowed and leaves the handles
	 * null; the next public call then gets an exception in checkIfNeed, which triggers reBind.
	 */
	private Info() {
		try {
			aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
			aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
			aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class SingletonHolder {

		public static Info Instance = new Info();
	}

	/**
	 * Later calls replace the static context and service but return the same instance, whose
	 * handles came from the first service; a new service reaches the handles only through reBind.
	 */
	public static Info getInstance(Context context, AidlDeviceService deviceService) {
		BaseUtil.log(TAG, "getInstance ==");
		mContext = context;
		mDeviceService = deviceService;
		return SingletonHolder.Instance;
	}

	/**
	 * Fetches a fresh device service and all three handles, with at most MAX_TRY_TIMES attempts
	 * and a one second pause after each failure. A successful attempt breaks out without sleeping.
	 * If every attempt fails, the method returns normally and leaves whatever handles were there
	 * before.
	 */
	private void reBind() {
		int tryTimes = 0;
		BaseUtil.log(TAG, "checkIfNeed " + "reBind");
		while (tryTimes < MAX_TRY_TIMES) {
			try {
				mDeviceService =  AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
				aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
				aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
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
	 * Returns true when the probe throws anything, including a NullPointerException when
	 * aidlSystem was never obtained, and false when it returns normally.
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
	 * Sends the same instruction as getSPBuildTime and getTamper and takes the 16 bytes at offsets
	 * 98 to 113 of a reply that must be at least 115 bytes long. buf must hold 16 bytes, or
	 * System.arraycopy throws IndexOutOfBoundsException. len needs at least one element, or the
	 * call fails after the reply has already arrived.
	 */
	@Override
	public int getSPID(byte[] buf, int[] len) throws RemoteException {
		reBindIfNeed();
		isAllow("getSPID", "customer");
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		//108
		aidlShellMonitor.sendIns(6, InsCodeDef.INFO_TYPE, InsCodeDef.INFO_SP_ID, (byte) 0x00, null,
		                         new InstructionSendDataCallback.Stub() {
			                         @Override
			                         public void onReceiveData(byte result, byte[] data) throws RemoteException {
				                         mResultCode = result;
				                         mResultData = data;
				                         if (countDownLatch != null) {
					                         countDownLatch.countDown();
				                         }
			                         }
		                         });
		try {
			// Blocks with no timeout until the callback counts down; the callback writes
			// mResultCode and mResultData before that, so the reads below see this reply.
			countDownLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mResultCode != (byte) 0x00) {
			return ResultCode.Fail.getValue();
		}
		if (mResultData == null) {
			return ResultCode.Fail.getValue();
		} else {
			if (mResultData.length < 115) {
				return ResultCode.Fail.getValue();
			} else {
				BaseUtil.log("TAG", new String(mResultData) + mResultData.length);
				if (len.length > 0) {
					len[0] = 16;
				} else {
					return ResultCode.Fail.getValue();
				}
				System.arraycopy(mResultData, 98, buf, 0, 16);
			}
		}
		return ResultCode.SUCCESS.getValue();
	}

	/**
	 * Uses the same reply layout as getSPID but copies the 32 bytes at offsets 67 to 98, so buf
	 * needs room for 32 bytes.
	 */
	@Override
	public int getSPBuildTime(byte[] buf, int[] len) throws RemoteException {
		reBindIfNeed();
		isAllow("getSPBuildTime", "customer");
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		//108
		aidlShellMonitor.sendIns(6, InsCodeDef.INFO_TYPE, InsCodeDef.INFO_SP_ID, (byte) 0x00, null,
		                         new InstructionSendDataCallback.Stub() {
			                         @Override
			                         public void onReceiveData(byte result, byte[] data) throws RemoteException {
				                         mResultCode = result;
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
		if (mResultCode != (byte) 0x00) {
			return ResultCode.Fail.getValue();
		}
		if (mResultData == null) {
			return ResultCode.Fail.getValue();
		} else {
			if (mResultData.length < 115) {
				return ResultCode.Fail.getValue();
			} else {
				BaseUtil.log("TAG", new String(mResultData) + mResultData.length);
				if (len.length > 0) {
					len[0] = 32;
				} else {
					return ResultCode.Fail.getValue();
				}
				System.arraycopy(mResultData, 67, buf, 0, 32);
			}
		}
		return ResultCode.SUCCESS.getValue();

	}

	/**
	 * Delegates to the system service once the bind check and the customer permission pass.
	 */
	@Override
	public String getCustomerSN() throws RemoteException {
		reBindIfNeed();
		isAllow("getCustomerSN", "customer");
		return aidlSystem.getCustomerSN();
	}

	/**
	 * Needs the factory permission rather than customer. A service result of 0 maps to SUCCESS and
	 * any other value to Fail.
	 */
	@Override
	public int setCustomerSN(String sn) throws RemoteException {
		reBindIfNeed();
		BaseUtil.log("TAG", "setCustomerSN==" + "sn=" + sn);
		isAllow("setCustomerSN", "factory");
		int result = aidlSystem.setCustomerSN(sn);
		if (result == 0) {
			return ResultCode.SUCCESS.getValue();
		} else {
			return ResultCode.Fail.getValue();
		}
	}

	@Override
	public int getDevicesVersion(byte[] version, int[] len) throws RemoteException {
		reBindIfNeed();
		isAllow("getDevicesVersion", "customer");
		// The Fail branch below is reached only when the service returns an empty string.
		String keyVersion = aidlSystem.SystemPropertiesGet("ro.sp.version.number", "V0001");
		if (keyVersion.length() > 0) {
			byte[] sn = keyVersion.getBytes();
			// version must be at least as long as the property's bytes in the platform default
			// charset.
			System.arraycopy(sn, 0, version, 0, sn.length);
		} else {
			return ResultCode.Fail.getValue();
		}
		if (len.length > 0) {
			len[0] = keyVersion.length();
		} else {
			return ResultCode.Fail.getValue();
		}

		return ResultCode.SUCCESS.getValue();
	}

	/**
	 * data[0] gets 0 when the low flag of the first reply byte is clear. It gets 1 when both flags
	 * are set, or when low is set, high is clear and the 0xA1/0x13 follow-up succeeds. It gets 2
	 * when that follow-up fails. Only for 1 is data[1] filled with dry-ice flags, so data then
	 * needs two bytes.
	 */
	@Override
	public int getTamper(byte[] data, int[] len) throws RemoteException {
		reBindIfNeed();
		isAllow("getTamper", "customer");
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		//108
		aidlShellMonitor.sendIns(6, InsCodeDef.INFO_TYPE, InsCodeDef.INFO_SP_ID, (byte) 0x00, null,
		                         new InstructionSendDataCallback.Stub() {
			                         @Override
			                         public void onReceiveData(byte result, byte[] tempdata) throws RemoteException {
				                         mResultCode = result;
				                         mResultData = tempdata;
				                         BaseUtil.log(TAG, "mResultData=" + HexUtil.bytesToHexString(mResultData));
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
		if (mResultCode != (byte) 0x00) {
			return ResultCode.Fail.getValue();
		}
		if (mResultData == null) {
			return ResultCode.Fail.getValue();
		} else {
			int high = 0;
			int low = 0;
			// An empty reply array makes this index throw ArrayIndexOutOfBoundsException; any
			// reply of nonzero length is accepted at this point.
			byte flags = mResultData[0];
			low = HexUtil.getBit(flags, 0);
			high = HexUtil.getBit(flags, 1);
			BaseUtil.log(TAG, "high=" + high + "low=" + low);
			if (low == 0) {
				data[0] = 0x00;
			} else if (low == 1) {
				if (high == 0) {
					byte[] parm2 = {0x64, 0x00};
					final CountDownLatch checkLatch = new CountDownLatch(1);
					// The follow-up overwrites mResultCode and mResultData, so only its own result
					// code decides between 2 and 1 below.
					aidlShellMonitor.sendIns(6, (byte) 0xA1, (byte) 0x13, (byte) 0x02, parm2,
					                         new InstructionSendDataCallback.Stub() {
						                         @Override
						                         public void onReceiveData(byte result, byte[] tempdata)
								                         throws RemoteException {
							                         mResultCode = result;
							                         mResultData = tempdata;
							                         checkLatch.countDown();
						                         }
					                         });
					try {
						checkLatch.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mResultCode != (byte) 0x00) {
						data[0] = 0x02;
					} else {
						data[0] = 0x01;
					}

				} else {
					data[0] = 0x01;
				}
				BaseUtil.log(TAG, "mResultCode=" + mResultCode);
			}
		}
		// Runs for both paths that produce 1. The reply must be at least 7 bytes long, because
		// showDryiceReg reads indices 2 to 5.
		if (data[0] == 0x01) {
			//get dryice status
			byte[] parm = {0X10};
			final CountDownLatch dryiceLatch = new CountDownLatch(1);
			aidlShellMonitor.sendIns(6, InsCodeDef.INFO_TYPE, InsCodeDef.INFO_TAMPER_STATUS, (byte) 0x01, parm,
			                         new InstructionSendDataCallback.Stub() {
				                         @Override
				                         public void onReceiveData(byte result, byte[] tempdata) throws RemoteException {
					                         mResultCode = result;
					                         mResultData = tempdata;

					                         dryiceLatch.countDown();
				                         }
			                         });
			try {
				dryiceLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mResultCode != (byte) 0x00) {
				return ResultCode.Fail.getValue();
			}
			if (mResultData == null) {
				return ResultCode.Fail.getValue();
			} else {
				if (mResultData.length <= 6) {
					return ResultCode.Fail.getValue();
				} else {
					BaseUtil.log(TAG, "mResultData=" + showDryiceReg(mResultData));
					data[1] = showDryiceReg(mResultData);
				}
			}
		}
		BaseUtil.log(TAG, "data=" + HexUtil.bytesToHexString(data));
		// A failed dry-ice query returns before this line, so a value of 1 always comes with
		// data[1] filled.
		len[0] = data[0] == 0x01 ? 2 : 1;
		return ResultCode.SUCCESS.getValue();
	}

	/**
	 * Reports the device's outcome in data[0] rather than in the return value, which is SUCCESS
	 * whenever a reply arrives: data[0] is 0 on success and otherwise holds the device's own code.
	 * On success it also runs a shell command that sets the global adb_enabled setting to 1. data
	 * needs at least one element, and len is not written.
	 */
	@Override
	public int enableTamper(byte[] data, int[] len) throws RemoteException {
		reBindIfNeed();
		isAllow("enableTamper", "factory");
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		aidlShellMonitor.sendIns(6, InsCodeDef.KMS_TAMPER_TYPE, InsCodeDef.KMS_TAMPER, (byte) 0x00, null,
		                         new InstructionSendDataCallback.Stub() {
			                         @Override
			                         public void onReceiveData(byte result, byte[] tempdata) throws RemoteException {
				                         mResultCode = result;
				                         mResultData = tempdata;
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
		if (mResultCode == (byte) 0x00) {
			data[0] = (byte) 0x00;
			aidlShellMonitor.executeCmd("settings put global adb_enabled 1");
		} else {
			data[0] = mResultCode;
		}
		return ResultCode.SUCCESS.getValue();
	}

	/**
	 * Packs reg[2..5] into an int with reg[5] highest. For example, bytes 03 30 01 00 at indices
	 * 2..5 give 0x00013003, which foldDryIceRegister maps to 0xA8.
	 */
	private byte showDryiceReg(byte[] reg) {
		int addr = 0;
		int IData;
		// bytes 5..2 form the register value, most significant first
		for (int i = 5; i > 1; i--) {
			IData = reg[i];
			addr *= 0x100;
			// The mask stops sign extension: the byte 0x80 reads as -128 and would otherwise
			// subtract from the total instead of adding 128.
			addr += (0xFF & IData);
		}
		// foldDryIceRegister never returns more than 255, so narrowing to a byte keeps every flag;
		// 255 becomes the byte 0xFF.
		return (byte) foldDryIceRegister(addr);
	}


	/**
	 * Folds pairs of register bits into one flag each. Bits 12-13, 14-15, 16-17 and 18-20 set
	 * flags 0 to 3, and bits 0-1, 2-3, 4-5 and 6-7 set flags 4 to 7. Bits 8 to 11 and bits above
	 * 20 are ignored. When all eight low bits are set, the result is 255 whatever the other bits
	 * hold.
	 */
	private long foldDryIceRegister(int dataReg) {
		int[] AllType = new int[8];
		int i = 0;
		for (i = 0; i < 8; i++) {
			AllType[i] = 0;
		}
		if ((dataReg & 0x01) != 0 && (dataReg & 0x02) != 0 && (dataReg & 0x04) != 0 && (dataReg & 0x08) != 0 &&
				(dataReg & 0x10) != 0 && (dataReg & 0x20) != 0 && (dataReg & 0x40) != 0 && (dataReg & 0x80) != 0) {
			return 255;
		}
		if ((dataReg & 0x01) != 0) {
			AllType[4] = 1;
		}
		if ((dataReg & 0x02) != 0) {
			AllType[4] = 1;
		}
		if ((dataReg & 0x04) != 0) {
			AllType[5] = 1;
		}
		if ((dataReg & 0x08) != 0) {
			AllType[5] = 1;
		}
		if ((dataReg & 0x10) != 0) {
			AllType[6] = 1;
		}
		if ((dataReg & 0x20) != 0) {
			AllType[6] = 1;
		}
		if ((dataReg & 0x40) != 0) {
			AllType[7] = 1;
		}
		if ((dataReg & 0x80) != 0) {
			AllType[7] = 1;
		}
		if ((dataReg & 0x1000) != 0) {
			AllType[0] = 1;
		}
		if ((dataReg & 0x2000) != 0) {
			AllType[0] = 1;
		}
		if ((dataReg & 0x4000) != 0) {
			AllType[1] = 1;
		}
		if ((dataReg & 0x8000) != 0) {
			AllType[1] = 1;
		}
		if ((dataReg & 0x10000) != 0) {
			AllType[2] = 1;
		}
		if ((dataReg & 0x20000) != 0) {
			AllType[2] = 1;
		}

		if ((dataReg & 0x40000) != 0) {
			AllType[3] = 1;
		}
		if ((dataReg & 0x80000) != 0) {
			AllType[3] = 1;
		}
		if ((dataReg & 0x100000) != 0) {
			AllType[3] = 1;
		}
		// the flags form a binary number, AllType[0] being the most significant bit
		String tmp = "";
		for (i = 0; i < 8; i++) {
			tmp += AllType[i];
		}
		return Long.parseLong(tmp, 2);
	}

	/**
	 * Checks support before permission, so an unsupported operation throws the not-supported
	 * message even for a caller without permission.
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

	/**
	 * Passes a fixed default for the service to use when the property has no value.
	 */
	private String getDeviceProject() throws RemoteException {
		return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
	}

	/**
	 * Queries the package manager service only when BaseUtil requires permissions; otherwise every
	 * permission passes. The query uses the package name of the context given to getInstance, so
	 * that context must be non-null in this case.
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
