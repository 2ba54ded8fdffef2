/*
 * Reads magnetic stripe cards through an AIDL device service. getInstance stores the context and
 * service in static fields just before the lazily built singleton asks that service for its
 * system, magnetic card and PM proxies, so the first call must pass a live service. Each read runs
 * reBindIfNeed, then the support and permission gate in isAllow, then a one-shot broadcast
 * receiver that waits for a swipe and slices the three tracks. getTrackData turns those tracks
 * into a TrackData holding the track strings, a BCD packed block of tracks two and three, and the
 * card number, expiry and service code read from track two or, failing that, track three.
 */
package br.com.alvonia.libdal.impl;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.IMSR;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.HexUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.magcard.TrackData;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The MSR class provides facilities to access and control the magnetic card.
 *
 */
public class MSR implements IMSR {

    private static final String TAG = "DAL_LIB_MSR";
    private int timeOut = 6000;

    private static final int MAX_TRY_TIMES = 3;

    private static Context mContext = null ;
    private static AidlDeviceService mDeviceService = null;

    /**
     * Binder proxies obtained from the device service; reBind replaces them, and they stay null if
     * the constructor's lookups fail.
     */
    AidlMagCard aidlMSR;
    AidlSystem aidlSystem;
    AidlPM aidlPm;
    private boolean isSwipeCard=false;
    /**
     * Broadcast action the swipe receiver listens for; msrInfo is the byte-array extra key under
     * which the swipe data arrives.
     */
    private String cardInfoAction = "com.tpos.cardinfo.callback";
    private String msrInfo = "cardInfo";
    // only the device service sends the swipes: it installs apps silently, so it holds this permission
    private String senderPermission = Manifest.permission.INSTALL_PACKAGES;

    /**
     * Runs once, on the first getInstance call, and reads the static mDeviceService that
     * getInstance has just set; any exception is only printed, leaving the proxies null until a
     * later reBind.
     */
    private MSR() {
        try {
            aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            aidlMSR = AidlMagCard.Stub.asInterface(mDeviceService.getMagCardReader());
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JVM builds Instance when this holder is first touched, so later getInstance calls update
     * the static context and service but keep the proxies made from the first service.
     */
    public static class SingletonHolder {
        public static MSR Instance = new MSR();
    }

    /**
     * Each call overwrites the static context and service; the context is used later to register
     * the swipe receiver and to supply the package name in checkPermission.
     */
    public static MSR getInstance(Context context, AidlDeviceService deviceService) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        mDeviceService = deviceService;
        return SingletonHolder.Instance;
    }

    /**
     * rebind service
     */
    private void reBind() {
        // Fetches a fresh device service and all three proxies, up to MAX_TRY_TIMES attempts with
        // a one second sleep after each failure; it returns on the first attempt that completes,
        // and after three failures the fields keep whatever the last attempt assigned.
        BaseUtil.log(TAG,"checkIfNeed reBind");
        boolean connectFlag = false;   //重连状态
        int tryTimes = 0;
        do {
            try {
                mDeviceService = AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
                aidlMSR = AidlMagCard.Stub.asInterface(mDeviceService.getMagCardReader());
                aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());

                connectFlag = true;
                BaseUtil.log(TAG, "reBindIfneed return");
                return;

            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
            }
            tryTimes++;
            BaseUtil.log(TAG, "reBindIfneed tryTimes=" + tryTimes);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!connectFlag && tryTimes < MAX_TRY_TIMES);
    }

    /**
     * Checks whether the service binding has to be renewed.
     */
    private boolean checkIfNeed() {
        // Any exception from the bind check, including one from a null aidlSystem, counts as a
        // lost binding and makes reBindIfNeed call reBind.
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
     * Waits up to timeout ms for a magnetic card swipe broadcast and copies the track data into outData.
     * @param outData	: output card data.
     * @param dataLenght: output card data length.
     * @return the success result code, or the fail code when no card is swiped in time or its data is unreadable.
     * @throws RemoteException 
     */
    @Override
    public int cardReaderDetect(int timeout, int msrMode, int flag, byte[] outData, int[] dataLenght,
			String cardStartTag) throws RemoteException {

		// Rebinding comes first so isAllow and the later calls use live proxies; isAllow throws
		// RemoteException before any receiver is registered.
		reBindIfNeed();
		BaseUtil.log(TAG, "cardReaderDetect ===" + "cardType=" + timeout + "readerType=" + msrMode + "cardMode=" + flag);
		isAllow("cardReaderDetect", "customer");
		// Every path through onReceive releases the latch, but read[0] becomes true only when
		// onReceive finishes without an exception, so bad data ends the wait early and still
		// returns the fail code.
		final CountDownLatch latch = new CountDownLatch(1);
		final boolean[] read = {false};
		isSwipeCard=true;
		BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					byte[] msrBuff = intent.getByteArrayExtra(msrInfo);
					BaseUtil.log(TAG, "Received card broadcast. Type: " + msrBuff[0]);
					// Only a buffer whose first byte is 2 is sliced into tracks; any other value
					// still sets read[0] and yields success without writing outData or dataLenght.
					if (msrBuff[0] == 2) {
						// Bytes 2, 3 and 4 hold the lengths of tracks one to three, and the track
						// bytes follow back to back from offset 5. Example: lengths 10, 20 and 0
						// put track one at bytes 5..14 and track two at 15..34.
						byte track1Len = msrBuff[2];
						byte track2Len = msrBuff[3];
						byte track3Len = msrBuff[4];
						int totalLen = track1Len + track2Len + track3Len;
						byte[] track1Type = new byte[1];
						byte[] track2Type = new byte[1];
						byte[] track3Type = new byte[1];
						// track data starts after a 5 byte header
						if(totalLen > msrBuff.length - 5) {
							// A length sum larger than the bytes after the header releases the
							// latch with read[0] still false, so the call fails at once instead of
							// waiting out the timeout.
							latch.countDown();
							return;
						}
						track1Type[0] = track1Len;
						track2Type[0] = track2Len;
						track3Type[0] = track3Len;
						// Each length byte is turned into an int by parsing its hex text in base
						// 16.
						int track1Length = Integer.valueOf(HexUtil.bytesToHexString(track1Type), 16);
						int track2Length = Integer.valueOf(HexUtil.bytesToHexString(track2Type), 16);
						int track3Length = Integer.valueOf(HexUtil.bytesToHexString(track3Type), 16);
						byte[] trackData1 = new byte[track1Length];
						byte[] trackData2 = new byte[track2Length];
						byte[] trackData3 = new byte[track3Length];
						if (track1Length > 0) {
							System.arraycopy(msrBuff, 5, trackData1, 0, track1Length);
						}
						if (track2Length > 0) {
							System.arraycopy(msrBuff, 5 + track1Length, trackData2, 0, track2Length);
						}
						if (track3Length > 0) {
							System.arraycopy(msrBuff, 5 + track1Length + track2Length, trackData3, 0, track3Length);
						}
						TrackData track = getTrackData(trackData1, trackData2, trackData3);
						byte[] first = track.getFirstTrackData().getBytes();
						byte[] second = track.getSecondTrackData().getBytes();
						byte[] third = track.getThirdTrackData().getBytes();
						// dataLenght needs at least three slots and outData must hold the three
						// decoded strings end to end; a copy that does not fit throws and ends in
						// the fail code through the catch.
						dataLenght[0] = first.length;
						dataLenght[1] = second.length;
						dataLenght[2] = third.length;
						System.arraycopy(first, 0, outData, 0, first.length);
						System.arraycopy(second, 0, outData, first.length, second.length);
						System.arraycopy(third, 0, outData, first.length + second.length, third.length);
					}
					// read is set before the countdown, and the latch makes that write visible to
					// the thread returning from await.
					read[0] = true;
					latch.countDown();
					isSwipeCard=false;
				} catch (Exception e) {
					isSwipeCard=false;
					e.printStackTrace();
					latch.countDown();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(cardInfoAction);
		// Only broadcasts from senders holding senderPermission reach the receiver; with no
		// handler given, onReceive runs on the main thread, so cardReaderDetect must not be called
		// from that thread or no swipe can arrive before the timeout.
		mContext.registerReceiver(mBroadcastReceiver, intentFilter, senderPermission, null);
		boolean swiped = false;
		try {
			// await returns false on timeout; an interrupt is only printed and also leaves swiped
			// false.
			swiped = latch.await(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The receiver is unregistered after every wait, timeout included, so a swipe arriving
		// later is not delivered to it.
		mContext.unregisterReceiver(mBroadcastReceiver);
		return swiped && read[0] ? ResultCode.SUCCESS.getValue() : ResultCode.Fail.getValue();
    }

    /**
     * Pads hex text with zeros to a whole multiple of 8 bytes (16 hex digits): i is the byte count
     * modulo 8 and (8 - i) * 2 zeros are added. Example: "90" alone is 1 byte, so 14 zeros follow
     * and the result has 16 digits; null or empty input returns null.
     */
    private String formatData(String mFormatText) {
		if (mFormatText == null) {
			return null;
		}
		if (mFormatText.isEmpty()) {
			return null;
		}

		int i = (mFormatText.length() / 2) % 8;
		if (i != 0) {
			if (i == 1) {
				mFormatText += "00000000000000";
			} else if (i == 2) {
				mFormatText += "000000000000";
			} else if (i == 3) {
				mFormatText += "0000000000";
			} else if (i == 4) {
				mFormatText += "00000000";
			} else if (i == 5) {
				mFormatText += "000000";
			} else if (i == 6) {
				mFormatText += "0000";
			} else if (i == 7) {
				mFormatText += "00";
			}
		}

		BaseUtil.log(TAG, "mFormatText length: " + mFormatText.length());
		return mFormatText;
	}

	/**
	 * Returns an empty TrackData only when all three arrays are null; every track loses its first
	 * and last byte before it is stored as text.
	 */
	public TrackData getTrackData(byte[] trackData1, byte[] trackData2, byte[] trackData3) {
		int realFirstLen;
		int realSecondLen;
		int realThirdLen;
		String realFirstStr;
		String realSecondStr;
		String realThirdStr;
		String flag = "";
		int secondDataLen;
		int thirdDataLen;
		String mFormatTextSec;
		String mFormatTextThi;
		String mFormatText;
		String mFormatTextF0;

		TrackData track = new TrackData();
		if (trackData1 == null && trackData2 == null && trackData3 == null)
			return track;

		// 1st track data 处理,不做格式处理
		if (trackData1 != null) {
			// Without its first and last byte, an array of two bytes or fewer leaves track one
			// unset.
			realFirstLen = trackData1.length - 2; // 去除offset
			if (realFirstLen > 0) {// 有效长度
				byte[] realFirstByte = new byte[realFirstLen];
				System.arraycopy(trackData1, 1, realFirstByte, 0, realFirstLen);

				realFirstStr = new String(realFirstByte);
				BaseUtil.log(TAG, "realFirstLen: " + realFirstLen);

				track.setFirstTrackData(realFirstStr);
			}
		}

		// 2nd track data 处理
		mFormatTextSec = "";
		if (trackData2 != null) {
			realSecondLen = trackData2.length - 2;

			if (realSecondLen > 0) {
				byte[] realSecondByte = new byte[realSecondLen];
				System.arraycopy(trackData2, 1, realSecondByte, 0, realSecondLen);
				realSecondStr = new String(realSecondByte);

				// For an odd number of characters the last hex digit of the packed text is
				// replaced with F.
				if (realSecondLen % 2 != 0) { // 奇数个字符需要补位
					flag = "F";
				} else {
					flag = "";
				}

				// The packed form is one length byte in hex followed by the BCD of the track text;
				// for example 37 characters give the prefix 25, and being odd they end in F.
				byte[] secondLen = {(byte) realSecondLen};
				mFormatTextSec = HexUtil.bytesToHexString(secondLen) + HexUtil.bytesToHexString(HexUtil.str2bcd(realSecondStr, false));
				if ("F".equals(flag)) {
					mFormatTextSec = mFormatTextSec.substring(0, mFormatTextSec.length() - 1) + "F";
				}

				BaseUtil.log(TAG, "realSecondLen: " + realSecondLen);

				track.setSecondTrackData(realSecondStr);
			}
		}

		// 3rd track data 处理
		mFormatTextThi = "";
		if (trackData3 != null) {
			realThirdLen = trackData3.length - 2;

			if (realThirdLen > 0) {
				byte[] realThirdByte = new byte[realThirdLen];
				System.arraycopy(trackData3, 1, realThirdByte, 0, realThirdLen);
				realThirdStr = new String(realThirdByte);

				if (realThirdLen % 2 != 0) { // 奇数个字符需要补位
					flag = "F";
				} else {
					flag = "";
				}

				byte[] thirdLen = {(byte) realThirdLen};
				mFormatTextThi = HexUtil.bytesToHexString(thirdLen) + HexUtil.bytesToHexString(HexUtil.str2bcd(realThirdStr, false));
				if ("F".equals(flag)) {
					mFormatTextThi = mFormatTextThi.substring(0, mFormatTextThi.length() - 1) + "F";
				}

				BaseUtil.log(TAG, "realThirdLen: " + realThirdLen);

				track.setThirdTrackData(realThirdStr);
			}
		}

		// Format 2nd + 3rd track data with a trailing 90 marker, padded to a multiple of 8 bytes
		mFormatTextF0 = mFormatTextSec + mFormatTextThi + "90";
		mFormatText = formatData(mFormatTextF0);
		track.setFormatTrackData(mFormatText);

		// 2nd track data char 处理
		if (trackData2 != null) {
			secondDataLen = trackData2.length;
			BaseUtil.log(TAG, "secondDataLen: " + secondDataLen);
			if (secondDataLen >= 2) {
				int i = 0;
				int startCardNo = 0; // Card no start position
				int endCardNo = 0; // Card no end position
				// The scan keeps the position after the last ';' before the first '=', which ends
				// the scan; the card number lies between them.
				for (; i < secondDataLen; i++) {
					if (trackData2[i] == ';') {
						startCardNo = i + 1;
					} else if (trackData2[i] == '=') {
						endCardNo = i;
						break;
					}
				}
				if (startCardNo > 0 && endCardNo > startCardNo) {
					// The card number needs a ';' before the '=', and six bytes must follow the
					// '='. The expiry is the four bytes after '=' and the service code three bytes
					// from endCardNo + 5. Example: ";4111111111111111=2512..." gives start 1, end
					// 17, a 16-character number, expiry from bytes 18..21 and service code from
					// 22..24.
					if (secondDataLen >= endCardNo + 1 + 6) {
						int cardNoLen = endCardNo - startCardNo;
						BaseUtil.log(TAG, "secondData cardNoLen: " + cardNoLen);
						// Each field has its own try, so a failed copy is logged and the fields
						// set before it are kept.
						try {
							byte[] cardNoByte = new byte[cardNoLen];
							System.arraycopy(trackData2, startCardNo, cardNoByte,
									0, cardNoLen);
							String secondDataCardNoStr = new String(cardNoByte);
							track.setCardno(secondDataCardNoStr);
						} catch (Exception e) {
							BaseUtil.log(TAG, e.toString());
						}
						try {
							byte[] expiryDateByte = new byte[4];
							System.arraycopy(trackData2, endCardNo + 1,
									expiryDateByte, 0, 4);
							String secondDataExpiryDateStr = new String(
									expiryDateByte);
							BaseUtil.log(TAG, "secondData expiryDateStr: "
									+ secondDataExpiryDateStr);
							track.setExpiryDate(secondDataExpiryDateStr);
						} catch (Exception e) {
							BaseUtil.log(TAG, e.toString());
						}
						try {
							byte[] serviceCodeByte = new byte[3];
							System.arraycopy(trackData2, endCardNo + 5,
									serviceCodeByte, 0, 3);
							String secondDataServiceCodeStr = new String(
									serviceCodeByte);
							BaseUtil.log(TAG, "secondData serviceCodeStr: "
									+ secondDataServiceCodeStr);
							track.setServiceCode(secondDataServiceCodeStr);
						} catch (Exception e) {
							BaseUtil.log(TAG, e.toString());
						}
						// A usable track two returns here, so track three is then never parsed for
						// the card number or expiry.
						return track;
					}
				}
			}
		}

		// 3rd track data char 处理
		if (trackData3 != null) {
			thirdDataLen = trackData3.length;
			BaseUtil.log(TAG, "thirdDataLen: " + thirdDataLen);
			if (thirdDataLen >= 3) {
				int i = 0;
				int startCardNo = 0; // Card no start position
				int endCardNo = 0; // Card no end position
				for (; i < thirdDataLen; i++) {
					if (trackData3[i] == ';') {
						// In track three the number starts three bytes after ';', so a ';' at
						// index 0 starts it at 3; the expiry is the four bytes 36 past '=', and
						// the 40-byte check keeps that copy inside the array.
						startCardNo = i + 3;
					} else if (trackData3[i] == '=') {
						endCardNo = i;
						break;
					}
				}
				if (startCardNo > 0 && endCardNo > startCardNo) {
					if (thirdDataLen >= endCardNo + 40) {
						int cardNoLen = endCardNo - startCardNo;
						BaseUtil.log(TAG, "thirdData cardNoLen: " + cardNoLen);
						byte[] cardNoByte = new byte[cardNoLen];
						System.arraycopy(trackData3, startCardNo, cardNoByte,
								0, cardNoLen);
						String thirdDataCardNoStr = new String(cardNoByte);
						track.setCardno(thirdDataCardNoStr);

						byte[] expiryDateByte = new byte[4];
						System.arraycopy(trackData3, endCardNo + 36,
								expiryDateByte, 0, 4);
						String thirdDataExpiryDateStr = new String(
								expiryDateByte);
						BaseUtil.log(TAG, "thirdData expiryDateStr: "
								+ thirdDataExpiryDateStr);
						track.setExpiryDate(thirdDataExpiryDateStr);
					}
				}
			}
		}

		return track;
	}

    private void isAllow(String methodName, String reqPermission) throws RemoteException {
        // The support check for this device project and method name runs before the permission
        // check, and each failure throws its own RemoteException message.
        if (!MethodUtil.isSupport(getDeviceProject(), methodName)) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        }
        if (!checkPermission(reqPermission)) {
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
        }
    }

    /**
     * Get system model
     * @return the device project property
     * @throws RemoteException
     */
    private String getDeviceProject() throws RemoteException {
        // MethodUtil.isSupport decides what each device supports from the text this property read
        // returns.
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    /**
     * Check whether or not the calling package has the requested permission.
     */
    private boolean checkPermission(String reqPermission) throws RemoteException {
        boolean res = true;
        // When BaseUtil.isNeedPermission is false no check is made and the call is allowed;
        // otherwise the PM service decides for this app's package name.
        if (BaseUtil.isNeedPermission()) {
            res = aidlPm.checkUseFunctionPermission(mContext.getPackageName(), reqPermission);
            if (!res) {
				BaseUtil.log(TAG, "no Permission");
                return false;
            }
        }
        return res;
    }

}
