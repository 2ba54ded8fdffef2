// Stand-in for the Topwise shell monitor (a device, not served): a plain device. It runs the
// "settings put" commands it is sent, keeps the factory-reset switch, and plays the secure
// processor: each instruction sent is answered through its callback a moment after sendIns returns,
// on a thread of its own, in the layout the callers parse; its key instructions go to the key store
// (KeyManager), its card ones to the contactless reader (RfCard). The run opens the case with tamper,
// and can have it refuse an instruction.
package com.topwise.cloudpos.service;

import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import br.com.alvonia.libdal.util.HexUtil;

import com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor;
import com.topwise.cloudpos.aidl.shellmonitor.InstructionSendDataCallback;

import java.util.Arrays;

public class ShellMonitor extends AidlShellMonitor.Stub {
    /** Result code of an instruction the secure processor does not know. */
    public static final int UNKNOWN_INSTRUCTION = 0xFF;

    private final DeviceService device;
    private int tamperFlags;
    private int dryIce;
    private int refused = -1;

    ShellMonitor(DeviceService device) {
        this.device = device;
    }

    /**
     * The run opens the case: flags bit 0 is the low tamper line, bit 1 the high one; register is
     * what the dry-ice sensors hold. The device shows the register as persist.sys.tamper.code.
     */
    public void tamper(int flags, int register) {
        tamperFlags = flags;
        dryIce = register;
        SystemProperties.set("persist.sys.tamper.code",
                register == 0 ? "" : HexUtil.bytesToHexString(HexUtil.int2bytesNew(register)));
    }

    /** The secure processor refuses the instruction (cmd << 8 | subCmd) with result code 1 from now on. */
    public void refuse(int instruction) {
        refused = instruction;
    }

    @Override
    public boolean canRecovery() {
        return Boolean.parseBoolean(SystemProperties.get("persist.sys.recovery.enable", "true"));
    }

    @Override
    public boolean recoveryEnabled(boolean enable) {
        SystemProperties.set("persist.sys.recovery.enable", String.valueOf(enable));
        return true;
    }

    /** Runs "settings put TABLE NAME VALUE"; the device runs no other command. */
    @Override
    public void executeCmd(String cmd) {
        String[] words = cmd.trim().split("\\s+");
        if (words.length == 5 && words[0].equals("settings") && words[1].equals("put")) {
            device.system().settingsPutString(words[2], words[3], words[4]);
        } else {
            Log.w("ShellMonitor", "not run: " + cmd);
        }
    }

    @Override
    public void sendIns(int type, byte cmd, byte subCmd, byte length, byte[] data,
            InstructionSendDataCallback callback) throws RemoteException {
        // In this stub the type and length arguments are ignored, and the reply comes from the
        // refusal check or answer(). That reply is delivered on a new thread after 10 ms. The real
        // shell monitor passes the instruction to the device's secure processor and answers with
        // what that processor returns.
        byte[] reply = ((cmd & 0xFF) << 8 | subCmd & 0xFF) == refused ? new byte[] {1} : answer(cmd, subCmd, data);
        new Thread(() -> {
            try {
                Thread.sleep(10);
                callback.onReceiveData(reply[0], Arrays.copyOfRange(reply, 1, reply.length));
            } catch (InterruptedException | RemoteException e) {
                Log.w("ShellMonitor", "no answer: " + e);
            }
        }).start();
    }

    /**
     * The secure processor's reply to one instruction (cmd, subCmd): its result code, then its
     * data. Each instruction is one case of the switch.
     */
    private byte[] answer(byte cmd, byte subCmd, byte[] data) {
        switch ((cmd & 0xFF) << 8 | subCmd & 0xFF) {
            case 0x6C01: // SP information: tamper lines, build time at 67, SP id at 98
                byte[] info = new byte[115];
                info[0] = (byte) tamperFlags;
                put(info, 67, SystemProperties.get("ro.sp.build_time", "stand-in"), 31);
                put(info, 98, SystemProperties.get("ro.sp.id", "STANDIN-SP-00001"), 16);
                return ok(info);
            case 0xA113: // tamper check with the given timeout: result code only
                return ok();
            case 0x6C20: // read register data[0]: the dry-ice register, little-endian at 2..5
                return ok(data[0], (byte) 0, (byte) dryIce, (byte) (dryIce >> 8), (byte) (dryIce >> 16),
                        (byte) (dryIce >>> 24), (byte) 0);
            case 0xB518: // enable (re-arm) tamper detection
                tamper(0, 0);
                return ok();
            case 0xE120: // key information (04 01 type slot) or list (07 01 type 00 01 00)
                return data[0] == 4 ? device.keyManager().info(data[2], data[3] & 0xFF) : device.keyManager().list(data[2]);
            case 0xA10E: // load a key
                return device.keyManager().load(data);
            case 0x6224: // cipher with a stored key
                return device.keyManager().cipher(data);
            case 0x6603: // MIFARE type of the card in the field
                return device.rfCard().mifareType();
            case 0x6605: // READ_SIG (3C 00): the Ultralight's signature
                return device.rfCard().signature();
            default:
                return new byte[] {(byte) UNKNOWN_INSTRUCTION};
        }
    }

    private static void put(byte[] reply, int at, String text, int max) {
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, reply, at, Math.min(bytes.length, max));
    }

    /** A reply with result code 0 and the data given. */
    static byte[] ok(byte... data) {
        byte[] reply = new byte[data.length + 1];
        System.arraycopy(data, 0, reply, 1, data.length);
        return reply;
    }
}
