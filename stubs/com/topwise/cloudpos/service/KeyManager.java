// Stand-in for the Topwise key manager and the secure processor's key store (a device, not served):
// a plain device. It keeps each key it is given by key type and slot, with its algorithm and the
// tag it was loaded with, and ciphers with it through the JDK's javax.crypto: DES (8-byte keys),
// DESede (16 or 24) and AES, in ECB or CBC without padding. SM4, which the JDK lacks, is refused.
// A key loaded under a protecting key is decrypted with it (ECB) first. A DUKPT IPEK keeps its KSN,
// which getDukptKSN counts up on request; the device ciphers with the IPEK itself (it derives no
// DUKPT session keys). The secure processor's key instructions (ShellMonitor) come here.
package com.topwise.cloudpos.service;

import br.com.alvonia.libdal.util.BytesTypeValue;

import com.topwise.cloudpos.aidl.keymanager.AidlKeyManager;
import com.topwise.cloudpos.aidl.keymanager.DukptKeyType;
import com.topwise.cloudpos.aidl.keymanager.IncreaseMode;
import com.topwise.cloudpos.aidl.keymanager.KeyType;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyManager extends AidlKeyManager.Stub {
    /** Result codes: no key in the slot asked for; a key, mode or data the device cannot use. */
    public static final int NO_KEY = 1, REFUSED = 2;
    /** Algorithm codes the keys are loaded with (SymAlgType). */
    static final int DES = 0, AES = 1;
    /** The protecting key type that means a key comes in clear. */
    private static final int CLEAR = 0xFF;

    /** A stored key: its bytes, algorithm, tag and, for an IPEK, its KSN. */
    static final class Key {
        final byte[] value;
        final int alg;
        final byte tag;
        byte[] ksn;

        Key(byte[] value, int alg, byte tag) {
            this.value = value;
            this.alg = alg;
            this.tag = tag;
        }
    }

    private final Map<Integer, Key> keys = new TreeMap<>();

    synchronized Key get(int type, int slot) {
        return keys.get(type << 8 | slot);
    }

    /** Stores key unless the device cannot cipher with it; the result code. */
    synchronized int put(int type, int slot, Key key) {
        int n = key.value.length;
        boolean usable = key.alg == DES ? n == 8 || n == 16 || n == 24 : key.alg == AES && (n == 16 || n == 24 || n == 32);
        if (!usable) return REFUSED;
        keys.put(type << 8 | slot, key);
        return 0;
    }

    @Override
    public synchronized int deleteAllKey() {
        keys.clear();
        return 0;
    }

    /** Fills ksn with the IPEK's KSN, counting its 21-bit transaction counter up first when asked. */
    @Override
    public int getDukptKSN(DukptKeyType type, int keyIndex, IncreaseMode mode, BytesTypeValue ksn) {
        Key key = get(KeyType.KEY_TYPE_DUKPT_DES_IPEK.getType(), keyIndex);
        if (key == null || key.ksn == null) return NO_KEY;
        if (mode == IncreaseMode.INCREASE_MODE_BEFORE) {
            byte[] k = key.ksn;
            int n = k.length;
            int counter = ((k[n - 3] & 0x1F) << 16 | (k[n - 2] & 0xFF) << 8 | k[n - 1] & 0xFF) + 1;
            k[n - 3] = (byte) (k[n - 3] & 0xE0 | counter >> 16 & 0x1F);
            k[n - 2] = (byte) (counter >> 8);
            k[n - 1] = (byte) counter;
        }
        ksn.setData(key.ksn.clone());
        return 0;
    }

    /**
     * Load key (0xA1/0x0E): type, slot, n, the n key bytes, algorithm, protecting key type (0xFF:
     * clear), protecting slot, 00, 08, tag. An IPEK's bytes end with its KSN (10 bytes DES, 12 AES),
     * which comes in clear.
     */
    byte[] load(byte[] data) {
        int n = data[2] & 0xFF;
        int type = data[0];
        byte[] value = Arrays.copyOfRange(data, 3, 3 + n);
        int ksnLength = type == KeyType.KEY_TYPE_DUKPT_DES_IPEK.getType() ? 10
                : type == KeyType.KEY_TYPE_DUKPT_AES_IPEK.getType() ? 12 : 0;
        byte[] ksn = Arrays.copyOfRange(value, n - ksnLength, n);
        value = Arrays.copyOf(value, n - ksnLength);
        int protectType = data[n + 4] & 0xFF;
        if (protectType != CLEAR) {
            Key protect = get(protectType, data[n + 5] & 0xFF);
            if (protect == null) return new byte[] {NO_KEY};
            value = crypt(protect.value, protect.alg == AES, Cipher.DECRYPT_MODE, null, value);
            if (value == null) return new byte[] {REFUSED};
        }
        Key key = new Key(value, data[n + 3], data[n + 8]);
        if (ksnLength > 0) key.ksn = ksn;
        return new byte[] {(byte) put(type, data[1] & 0xFF, key)};
    }

    /** Key information (0xE1/0x20 04 01 type slot): tag, algorithm, length and the 3-byte KCV. */
    byte[] info(int type, int slot) {
        Key key = get(type, slot);
        if (key == null) return new byte[] {NO_KEY};
        byte[] kcv = kcv(type, slot);
        return new byte[] {0, key.tag, (byte) key.alg, (byte) key.value.length, kcv[0], kcv[1], kcv[2]};
    }

    /** Key list (0xE1/0x20 07 01 type ...): a (slot, tag) pair per key of that type, by slot. */
    synchronized byte[] list(int type) {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(0);
        for (Map.Entry<Integer, Key> entry : keys.entrySet()) {
            if (entry.getKey() >> 8 != type) continue;
            reply.write(entry.getKey());
            reply.write(entry.getValue().tag);
        }
        return reply.toByteArray();
    }

    /**
     * Cipher (0x62/0x24): type, slot, mode, the vector (none, or one block of the mode's
     * algorithm), data length, data, usage. Modes 1-4 are the DES family, 5-8 AES: CBC encrypt,
     * CBC decrypt, ECB encrypt, ECB decrypt; CBC without a vector starts from zeros.
     */
    byte[] cipher(byte[] data) {
        Key key = get(data[0], data[1] & 0xFF);
        int mode = data[2];
        if (key == null) return new byte[] {NO_KEY};
        if (mode < 1 || mode > 8) return new byte[] {REFUSED};
        int block = mode > 4 ? 16 : 8;
        int ivLength = data.length > 4 + block && (data[3 + block] & 0xFF) == data.length - 5 - block ? block : 0;
        byte[] iv = ivLength == 0 ? new byte[block] : Arrays.copyOfRange(data, 3, 3 + block);
        byte[] in = Arrays.copyOfRange(data, 4 + ivLength, data.length - 1);
        int step = (mode - 1) % 4;
        byte[] out = crypt(key.value, mode > 4, step % 2 == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                step < 2 ? iv : null, in);
        return out == null ? new byte[] {REFUSED} : ShellMonitor.ok(out);
    }

    /** The key's check value: its first 3 bytes of a zero block enciphered; null with no key. */
    byte[] kcv(int type, int slot) {
        Key key = get(type, slot);
        if (key == null) return null;
        byte[] zeros = crypt(key.value, key.alg == AES, Cipher.ENCRYPT_MODE, null, new byte[key.alg == AES ? 16 : 8]);
        return Arrays.copyOf(zeros, 3);
    }

    /**
     * DES (8-byte key), DESede (16: K1 K2 K1, or 24) or AES; CBC from iv, or ECB when iv is null.
     * Null when the JDK refuses the key or the data (not whole blocks).
     */
    static byte[] crypt(byte[] key, boolean aes, int direction, byte[] iv, byte[] data) {
        String algorithm = aes ? "AES" : key.length == 8 ? "DES" : "DESede";
        if (key.length == 16 && !aes) {
            key = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key, 16, 8);
        }
        try {
            Cipher cipher = Cipher.getInstance(algorithm + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
            SecretKeySpec spec = new SecretKeySpec(key, algorithm);
            if (iv == null) cipher.init(direction, spec);
            else cipher.init(direction, spec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
