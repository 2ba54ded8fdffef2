// Stand-in for the Topwise PIN pad (a device, not served): a plain device over the key store. The run
// presses its keys (press: digits, E enter, X cancel, B back); a PIN entry takes the presses in turn,
// tells the listener of each, and on enter builds the ISO 9564 PIN block (format 0, 1 or 3) and
// enciphers it (ECB) with the PIN key (key_type 0) or the DUKPT IPEK (key_type 22) in the slot asked
// for; an AES key enciphers the block padded with zeros to 16 bytes. Keyboard mode 0 shuffles the
// digits. genKBPKKey makes a random double-length key and hands it back in clear (the stand-in has no
// asymmetric key to wrap it with: AsymmetricKey is an empty record). TR-31 key blocks of the key
// variant versions A and C are unwrapped with the KBPK; the others are refused.
package com.topwise.cloudpos.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import br.com.alvonia.libdal.util.BytesTypeValue;
import br.com.alvonia.libdal.util.HexUtil;

import com.topwise.cloudpos.aidl.keymanager.AsymmetricKey;
import com.topwise.cloudpos.aidl.keymanager.KeyType;
import com.topwise.cloudpos.aidl.keymanager.Tr31Mode;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.pinpad.GetPinListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

public class Pinpad extends AidlPinpad.Stub {
    /** onError codes: the PIN's length is not one allowed; no key in the slot asked for. */
    public static final int ERROR_LENGTH = -8, ERROR_NO_KEY = -3;
    /** key_type of a PIN entry under the DUKPT IPEK. */
    private static final int KEY_DUKPT = 22;

    private final KeyManager keys;
    private final BlockingQueue<Character> presses = new LinkedBlockingQueue<>();
    private final SecureRandom random = new SecureRandom();
    private int keyboardMode;
    private byte[] layout;

    Pinpad(KeyManager keys) {
        this.keys = keys;
    }

    public void press(String keys) {
        for (char key : keys.toCharArray()) presses.add(key);
    }

    /** The on-screen buttons' places the app gave (setPinPadLayout), or null. */
    public byte[] layout() {
        return layout;
    }

    @Override
    public byte[] getRandom() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return bytes;
    }

    @Override
    public byte[] getKeyCheckValueExt(int keyType, int keyIndex, int mode) {
        return keys.kcv(keyType, keyIndex);
    }

    /** The digits in the order of the buttons: shuffled in keyboard mode 0. */
    @Override
    public byte[] getButtonNum() {
        List<Byte> digits = new ArrayList<>();
        for (byte digit = 0; digit < 10; digit++) digits.add(digit);
        if (keyboardMode == 0) Collections.shuffle(digits, random);
        byte[] buttons = new byte[10];
        for (int i = 0; i < 10; i++) buttons[i] = digits.get(i);
        return buttons;
    }

    @Override
    public void setPinKeyboardMode(int mode) {
        keyboardMode = mode;
    }

    @Override
    public void setPinPadLayout(byte[] layout) {
        this.layout = layout;
    }

    /** Starts the entry and returns; the entry ends on enter, cancel, an error or the timeout (s). */
    @Override
    public void getPin(Bundle param, GetPinListener listener) {
        new Thread(() -> {
            try {
                enter(param, listener);
            } catch (RemoteException | InterruptedException e) {
                Log.w("Pinpad", "PIN entry ended: " + e);
            }
        }, "pinpad").start();
    }

    private void enter(Bundle param, GetPinListener listener) throws RemoteException, InterruptedException {
        List<String> lengths = Arrays.asList(param.getString("input_pin_mode", "4,5,6,7,8,9,10,11,12").split(","));
        StringBuilder pin = new StringBuilder();
        while (true) {
            Character key = presses.poll(param.getInt("timeout", 60), TimeUnit.SECONDS);
            if (key == null) {
                listener.onTimeout();
                return;
            } else if (key == 'X') {
                listener.onCancelKeyPress();
                return;
            } else if (key == 'E') {
                break;
            } else if (key == 'B' && pin.length() > 0 || Character.isDigit(key) && pin.length() < param.getInt("maxlength", 12)) {
                if (key == 'B') pin.setLength(pin.length() - 1);
                else pin.append(key);
                listener.onInputKey(pin.length(), "*".repeat(pin.length()));
            }
        }
        if (!lengths.contains(String.valueOf(pin.length()))) {
            listener.onError(ERROR_LENGTH);
            return;
        }
        if (pin.length() == 0) {
            listener.onConfirmInput(null);
            return;
        }
        boolean dukpt = param.getInt("key_type") == KEY_DUKPT;
        int slot = param.getInt("wkeyid");
        KeyManager.Key key = keys.get((dukpt ? KeyType.KEY_TYPE_DUKPT_DES_IPEK : KeyType.KEY_TYPE_PEK).getType(), slot);
        if (key == null && dukpt) key = keys.get(KeyType.KEY_TYPE_DUKPT_AES_IPEK.getType(), slot);
        if (key == null) {
            listener.onError(ERROR_NO_KEY);
            return;
        }
        byte[] block = pinBlock(param.getInt("algorithm"), pin.toString(), param.getString("pan", ""));
        boolean aes = key.alg == KeyManager.AES;
        listener.onConfirmInput(KeyManager.crypt(key.value, aes, Cipher.ENCRYPT_MODE, null, Arrays.copyOf(block, aes ? 16 : 8)));
    }

    /** ISO 9564 format 0 (13), 1 (14) or 3 (16): format, length, PIN, fill; 0 and 3 XOR the PAN's 12 digits. */
    private byte[] pinBlock(int algorithm, String pin, String pan) {
        int format = algorithm == 14 ? 1 : algorithm == 16 ? 3 : 0;
        StringBuilder field = new StringBuilder().append(format).append(Integer.toHexString(pin.length())).append(pin);
        while (field.length() < 16) {
            field.append(format == 0 ? 'F' : Integer.toHexString(format == 1 ? random.nextInt(16) : 10 + random.nextInt(6)));
        }
        byte[] block = HexUtil.hexStringToByteArray(field.toString());
        if (format != 1) {
            String digits = pan.replaceAll("\\D", "");
            String account = ("000000000000" + digits.substring(0, Math.max(0, digits.length() - 1)));
            byte[] panField = HexUtil.hexStringToByteArray("0000" + account.substring(account.length() - 12));
            for (int i = 0; i < 8; i++) block[i] ^= panField[i];
        }
        return block;
    }

    @Override
    public int genKBPKKey(Tr31Mode mode, KeyType keyType, int keyIndex, AsymmetricKey initKey, byte[] keyInfo,
            BytesTypeValue out) {
        byte[] kbpk = new byte[16];
        random.nextBytes(kbpk);
        int result = keys.put(keyType.getType(), keyIndex, new KeyManager.Key(kbpk, KeyManager.DES, keyInfo[0]));
        if (result == 0) out.setData(kbpk);
        return result;
    }

    /**
     * Unwraps a TR-31 key block (version A or C) with the KBPK and stores the key; out gets its
     * KCV. The block: a 16-character header (version, length, usage, algorithm, mode, key version,
     * exportability, number of optional blocks, reserved), the optional blocks, the enciphered key
     * field in hex and the 4-byte MAC in hex. The key field (2-byte length in bits, key, padding) is
     * enciphered in CBC with the KBPK XOR 0x45, the header's first 8 characters as vector; the MAC
     * is the CBC-MAC with the KBPK XOR 0x4D over the header, optional blocks and enciphered field.
     */
    @Override
    public void loadKeyByTr31ModeExt(KeyType kbpkType, int kbpkIndex, KeyType keyType, int keyIndex,
            String encryptKeyIndex, byte[] tr31Data, byte[] keyInfo, BytesTypeValue out) {
        KeyManager.Key kbpk = keys.get(kbpkType.getType(), kbpkIndex);
        String block = new String(tr31Data);
        if (kbpk == null || block.length() < 24 || "AC".indexOf(block.charAt(0)) < 0) return;
        int header = 16;
        for (int i = 0; i < Integer.parseInt(block.substring(12, 14)); i++) {
            header += Integer.parseInt(block.substring(header + 2, header + 4), 16);
        }
        byte[] field = HexUtil.hexStringToByteArray(block.substring(header, block.length() - 8));
        byte[] mac = HexUtil.hexStringToByteArray(block.substring(block.length() - 8));
        if (field == null || mac == null) return;
        byte[] signed = new byte[header + field.length];
        System.arraycopy(block.substring(0, header).getBytes(), 0, signed, 0, header);
        System.arraycopy(field, 0, signed, header, field.length);
        byte[] macs = KeyManager.crypt(variant(kbpk.value, 0x4D), false, Cipher.ENCRYPT_MODE, new byte[8], signed);
        if (macs == null || !Arrays.equals(mac, Arrays.copyOfRange(macs, macs.length - 8, macs.length - 4))) return;
        byte[] clear = KeyManager.crypt(variant(kbpk.value, 0x45), false, Cipher.DECRYPT_MODE,
                block.substring(0, 8).getBytes(), field);
        byte[] key = Arrays.copyOfRange(clear, 2, 2 + ((clear[0] & 0xFF) << 8 | clear[1] & 0xFF) / 8);
        int alg = block.charAt(7) == 'A' ? KeyManager.AES : KeyManager.DES;
        if (keys.put(keyType.getType(), keyIndex, new KeyManager.Key(key, alg, keyInfo[0])) == 0) {
            out.setData(keys.kcv(keyType.getType(), keyIndex));
        }
    }

    private static byte[] variant(byte[] key, int mask) {
        byte[] variant = key.clone();
        for (int i = 0; i < variant.length; i++) variant[i] ^= mask;
        return variant;
    }
}
