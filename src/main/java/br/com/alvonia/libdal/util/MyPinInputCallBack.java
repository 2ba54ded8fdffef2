/*
 * Relays PIN-entry events from the pinpad service into the shared ICallbackListener as byte-array
 * messages sent under the PIN callback command. The first byte of each message is an update or
 * quit code, and the second byte carries the key count or the quit reason. Key presses only send
 * updates. Error, confirm, cancel and timeout each send a quit message and then count down the
 * latch, if one was given, so that a thread waiting on it resumes once entry ends.
 */
package br.com.alvonia.libdal.util;

import android.os.RemoteException;

import br.com.alvonia.libdal.enums.Core;
import br.com.alvonia.libdal.interfaces.ICallbackListener;

import com.topwise.cloudpos.aidl.pinpad.GetPinListener;

import java.util.concurrent.CountDownLatch;

public class MyPinInputCallBack extends GetPinListener.Stub {

    /**
     * Every message this listener sends is tagged with this one command value.
     */
    int command = Core.CALLBACK_PIN.getValue();
    private ICallbackListener emvCallback;
    /**
     * May be null. Only the quit-sending events count it down.
     */
    private CountDownLatch latch;

    private String TAG = "MyPinInputCallBack";
    private String keyName;
    private int pinblockFormat;

    /**
     * keyName must be non-null and at least four characters long, because onConfirmInput calls
     * contains and substring(4) on it.
     */
    public MyPinInputCallBack(ICallbackListener callback, String keyName, int pinblockFormat, CountDownLatch latch) {
        this.emvCallback = callback;
        this.keyName = keyName;
        this.latch = latch;
        this.pinblockFormat = pinblockFormat;

    }

    @Override
    public void onInputKey(int i, String s) {
        BaseUtil.log(TAG, "keyinput count = " + i);
        // Only bytes 0 and 1 are set; the remaining 17 bytes stay zero.
        byte[] data = new byte[19];
        data[0] = (byte) Core.PIN_CMD_UPDATE.getValue();
        // The cast keeps only the low 8 bits, so a count of 200 is sent as the byte -56.
        data[1] = (byte) i;
        try {
            // A RemoteException is printed and swallowed, so the PIN entry itself continues
            // unaffected.
            emvCallback.emvCoreCallback(command, data, new byte[1], new int[]{0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int i) {
        BaseUtil.log(TAG, "keyonerr");
        byte[] data = new byte[19];
        data[0] = (byte) Core.PIN_CMD_QUIT.getValue();
        // Code -8 maps to the length-error reason; every other code is reported as a generic
        // error.
        if (i == -8) {//密码长度错误
            data[1] = (byte) Core.PIN_QUIT_ERR_LEN.getValue();
        } else {
            data[1] = (byte) Core.PIN_QUIT_ERROR.getValue();
        }
        try {
            emvCallback.emvCoreCallback(command, data, new byte[1], new int[]{0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The countdown runs even when the callback threw, because that exception is caught above,
        // so a waiting thread is still released.
        if (latch != null) {
            latch.countDown();
        }

    }

    @Override
    public void onConfirmInput(byte[] bytes) {
        BaseUtil.log(TAG, "confirm input length = " + (bytes == null ? 0 : bytes.length));
        byte[] data;

        BaseUtil.log(TAG, "keyName = " + keyName);
        int len = 0;
        // The buffer is 4 header bytes plus the PIN data. It is 16 bytes when keyName contains
        // "A0" (4+16=20), else 8 (4+8=12). Input longer than that makes the copy below throw.
        if (keyName.contains("A0")) {
            data = new byte[20];
            len = 16;
        } else {
            data = new byte[12];
            len = 8;
        }
        data[0] = (byte) Core.PIN_CMD_QUIT.getValue();
        // A null PIN means bypass, and bytes 2 onward stay zero.
        if (bytes == null)
            data[1] = (byte) Core.PIN_QUIT_BYPASS.getValue();
        else {
            data[1] = (byte) Core.PIN_QUIT_SUCCESS.getValue();
            // keyName must be at least 4 characters long. The upload kind depends on whether
            // everything after index 4 is exactly "0000".
            if ("0000".equals(keyName.substring(4))) {
                // For example, with keyName "abcd0000", substring(4) is "0000", so the plain
                // upload code is sent.
                data[2] = (byte) Core.PIN_QUIT_PAINUPLOAD.getValue();
            } else {
                data[2] = (byte) Core.PIN_QUIT_PINBLOCKUPLOAD.getValue();

            }

            // This stores the buffer capacity (16 or 8), not bytes.length, so a shorter input is
            // followed by zero padding.
            data[3] = (byte) len;
            System.arraycopy(bytes, 0, data, 4, bytes.length);
        }

        try {
            BaseUtil.log(TAG, "data length = " + data.length);
            emvCallback.emvCoreCallback(command, data, new byte[1], new int[]{0});
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (latch != null)
            latch.countDown();
    }

    /**
     * Sends no message and does not release the latch.
     */
    @Override
    public void onStopGetPin() throws RemoteException {

    }

    @Override
    public void onCancelKeyPress() {
        BaseUtil.log(TAG, "cancel press ");
        byte[] data = new byte[19];
        data[0] = (byte) Core.PIN_CMD_QUIT.getValue();
        data[1] = (byte) Core.PIN_QUIT_CANCEL.getValue();
        try {
            emvCallback.emvCoreCallback(command, data, new byte[1], new int[]{0});

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (latch != null)
            latch.countDown();
    }

    @Override
    public void onTimeout() throws RemoteException {
        byte[] data = new byte[19];
        BaseUtil.log(TAG, "onTimeout ");
        data[0] = (byte) Core.PIN_CMD_QUIT.getValue();
        data[1] = (byte) Core.PIN_QUIT_TIMEOUT.getValue();
        try {
            emvCallback.emvCoreCallback(command, data, new byte[1], new int[]{0});

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (latch != null)
            latch.countDown();

    }
}
