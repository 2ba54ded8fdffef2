/*
 * Drives the key manager through the shared library facade against an emulated device and checks
 * each result against the JDK's own ciphers. Keys are loaded through `load`, which passes only the
 * key type, algorithm, protection, bytes and name. KCVs and cipher results are read back through
 * `kcv` and `crypt`, which size the output buffers and trim them to the reported length. The TR-31
 * blocks and the expected PIN blocks are built or deciphered locally with `jdk`, so a wrong
 * wrapping, chaining or block layout in the library shows as a byte mismatch rather than as a
 * return code.
 */
package br.com.alvonia.libdal.impl;

import android.app.Activity;
import android.app.Application;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.widget.Button;

import br.com.alvonia.libdal.enums.Core;
import br.com.alvonia.libdal.enums.EccCurveID;
import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.ICallbackListener;
import br.com.alvonia.libdal.interfaces.IKMS;
import br.com.alvonia.libdal.util.BytesTypeValue;
import br.com.alvonia.libdal.util.HexUtil;

import com.fenvotec.sammiautopre.Launcher;
import com.topwise.cloudpos.service.DeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Keys, DUKPT, crypto, PIN entry and random numbers, and the key-name, KCV and CBC slicing rules. */
@RunWith(RobolectricTestRunner.class)
public class KmsTest {
    /**
     * Numeric codes passed straight to the key manager for key type, protection, algorithm,
     * direction and mode; the test relies on them as the library's own values.
     */
    private static final int TLK = 1, TMK = 3, IPEK = 4, KBPK = 5, TR31_KBPK = 6, PEK = 8;
    private static final int CLEAR = 0, UNDER_TLK = 1, UNDER_TMK = 3;
    private static final int DES = 1, TDES = 2, AES = 4, ENCRYPT = 0, DECRYPT = 1, ECB = 1, CBC = 2;
    /**
     * Every negative case compares against this code rather than against "non-zero", so a
     * different error value also fails the test.
     */
    private static final int FAIL = ResultCode.Fail.getValue();
    /**
     * 24 bytes, used whole as a triple-length TDES key, cut to 16 bytes for IPEK and AES keys and
     * to 8 bytes for DES.
     */
    private static final byte[] KEY = hex("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");
    private static final byte[] OTHER = hex("111111111111111122222222222222223333333333333333");

    /**
     * The same application object is handed to `DalLiteUser.getInstance` in the tests, so every
     * test reaches the key manager through one facade.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceService device;
    private IKMS kms;

    @Before
    public void setUp() {
        // The device must be started before `served()` is called, because `served()` returns the
        // running device service and the tests call its PIN pad directly.
        Launcher.startDevice();
        device = DeviceService.served();
        kms = DalLiteUser.getInstance(app).getKMS();
    }

    private static byte[] hex(String text) {
        return HexUtil.hexStringToByteArray(text);
    }

    /**
     * Computes the expected result in the JVM; the key algorithm is the part of the transformation
     * before the first "/", and a null IV selects the IV-less init used for ECB.
     */
    private static byte[] jdk(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        String algorithm = transformation.split("/")[0];
        if (iv == null) cipher.init(mode, new SecretKeySpec(key, algorithm));
        else cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private int load(int keyType, int algorithm, int protection, byte[] key, String name) throws RemoteException {
        // Fills every other argument with zero or null, so only clear or wrapped keys with no KSN
        // are loaded this way; the DUKPT tests call `updateKeyWithAlgorithm` directly to pass a
        // KSN.
        return kms.updateKeyWithAlgorithm(keyType, algorithm, protection, null, key, false, 0, null, name, 0, 0, null);
    }

    private byte[] kcv(String name, int keyType) throws RemoteException {
        // The buffer holds 3 bytes, the longest KCV these tests expect; the copy keeps only the
        // reported length, so 2-byte KCVs come back as 2 bytes.
        byte[] kcv = new byte[3];
        int[] length = new int[1];
        assertEquals(0, kms.getKeyKCV(name, keyType, 0, kcv, length));
        return Arrays.copyOf(kcv, length[0]);
    }

    private byte[] crypt(int algorithm, int direction, String name, int mode, byte[] iv, byte[] data, byte[] sessionKey)
            throws RemoteException {
        // The output buffer is as long as the input, which fits because every cipher here runs
        // without padding and keeps the length.
        byte[] out = new byte[data.length];
        int[] length = new int[1];
        assertEquals(0, kms.dataEnDecryptEx(algorithm, direction, name, mode, iv == null ? 0 : iv.length, iv,
                data.length, data, sessionKey == null ? 0 : sessionKey.length, sessionKey, out, length));
        return Arrays.copyOf(out, length[0]);
    }

    @Test
    public void keysLoadInClearUnderTheTlkAndTheTmk() throws Exception {
        // The TMK is loaded wrapped under the TLK and the PEK wrapped under the TMK, so a wrong
        // unwrap at either level changes the PEK's KCV below.
        byte[] tmk = OTHER;
        assertEquals(0, load(TLK, TDES, CLEAR, KEY, "3DP00001"));
        assertEquals(0, load(TMK, TDES, UNDER_TLK, jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, KEY, null, tmk), "3DP00001"));
        assertEquals(0, load(PEK, TDES, UNDER_TMK, jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, tmk, null, KEY), "3DP00001"));

        assertEquals(0, kms.checkKeyExist("3DP00001", PEK));
        // KCV = first 3 bytes of 8 zero bytes enciphered under the key, here KEY in TDES ECB.
        assertArrayEquals(Arrays.copyOf(jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, KEY, null, new byte[8]), 3),
                kcv("3DP00001", PEK));
        String[] names = new String[1];
        assertEquals(0, kms.getKeysName(TMK, names));
        assertEquals("3DP00001", names[0]);
        // The raw KEY, not enciphered under the TMK, is refused with the fail code instead of
        // being stored.
        assertEquals(FAIL, load(PEK, TDES, UNDER_TMK, KEY, "3DP00002"));

        assertEquals(0, kms.erasePED());
        assertEquals(FAIL, kms.checkKeyExist("3DP00001", PEK));
    }

    /** A TR-31 key block, version A: header, key field under the KBPK XOR 0x45, CBC-MAC under the KBPK XOR 0x4D. */
    private static byte[] tr31(byte[] kbpk, byte[] key) throws Exception {
        // The length field 0072 counts the 16-byte header, 48 hex digits of the 24-byte key field
        // and 8 hex digits of the 4-byte MAC: 16 + 48 + 8 = 72.
        String header = "A0072P0TE00N0000";
        byte[] field = new byte[24];
        // The field's first 2 bytes give the key length in bits, so a 16-byte key gives 0x0080;
        // the bytes after the key stay zero to fill 24 bytes.
        field[1] = (byte) (key.length * 8);
        System.arraycopy(key, 0, field, 2, key.length);
        byte[] kbek = kbpk.clone(), kbak = kbpk.clone();
        for (int i = 0; i < kbpk.length; i++) {
            kbek[i] ^= 0x45;
            kbak[i] ^= 0x4D;
        }
        // The key field is enciphered in CBC under the KBPK variant, with the first 8 header bytes
        // as the IV.
        byte[] enciphered = jdk("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, kbek, header.substring(0, 8).getBytes(), field);
        byte[] signed = Arrays.copyOf(header.getBytes(), 16 + enciphered.length);
        System.arraycopy(enciphered, 0, signed, 16, enciphered.length);
        // The MAC is a CBC pass with a zero IV over header plus enciphered field; its last 8 bytes
        // are the final block, and the block keeps that block's first 4 bytes.
        byte[] macs = jdk("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, kbak, new byte[8], signed);
        return (header + HexUtil.bytesToHexString(enciphered)
                + HexUtil.bytesToHexString(Arrays.copyOfRange(macs, macs.length - 8, macs.length - 4))).getBytes();
    }

    @Test
    public void tr31BlocksLoadUnderTheKbpkAndKcvLengthsFollowTheKeyKind() throws Exception {
        assertEquals(0, load(KBPK, TDES, CLEAR, KEY, "3DK00002"));
        BytesTypeValue kcv = new BytesTypeValue();
        byte[] pek = Arrays.copyOf(OTHER, 16);

        assertEquals(0, kms.loadKeyByTr31Mode(KBPK, "3DK00002", PEK, "3DP00005", "0", tr31(KEY, pek), kcv));
        assertEquals(0, kms.checkKeyExist("3DP00005", PEK));
        // The KCV that comes back from the TR-31 load is only 2 bytes long, the leading 2 of the
        // 3-byte KCV stored for the key.
        assertArrayEquals(Arrays.copyOf(kcv("3DP00005", PEK), 2), kcv.getData());
        byte[] block = tr31(KEY, pek);
        // Byte 20 lies in the hex of the enciphered field, just past the 16-byte header, so
        // flipping one bit there breaks the MAC and the load must fail.
        block[20] ^= 1;
        assertEquals(FAIL, kms.loadKeyByTr31Mode(KBPK, "3DK00002", PEK, "3DP00006", "0", block, kcv));

        BytesTypeValue kbpk = new BytesTypeValue();
        assertEquals(0, kms.genKBPKKey(null, TR31_KBPK, "3DK00003", null, kbpk));
        // The generated KBPK is checked as a double-length key: its first 8 bytes are copied after
        // the other 16 to make the K1K2K1 form the JDK needs for a 24-byte TDES key.
        byte[] key = Arrays.copyOf(kbpk.getData(), 24);
        System.arraycopy(key, 0, key, 16, 8);
        assertArrayEquals(Arrays.copyOf(jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null, new byte[8]), 2),
                kcv("3DK00003", TR31_KBPK));
        // A KBPK loaded in clear as TDES keeps a 3-byte KCV, while a generated TR-31 KBPK gives 2
        // bytes.
        assertEquals(3, kcv("3DK00002", KBPK).length);
    }

    @Test
    public void dukptKsnIsReadAndCountedUp() throws Exception {
        byte[] ksn = hex("FFFF9876543210E00001");
        // The KSN is stored with the IPEK through the last two arguments, 10 bytes long.
        assertEquals(0, kms.updateKeyWithAlgorithm(IPEK, TDES, CLEAR, null, Arrays.copyOf(KEY, 16), false, 0, null,
                "DKD00001", 0, ksn.length, ksn));
        byte[] read = new byte[10];
        int[] length = new int[1];

        assertEquals(0, kms.getKSN("DKD00001", read, length));
        assertArrayEquals(ksn, read);
        // Counting up adds one to the low end of the KSN, so 00001 becomes 00002 and the other 8
        // bytes stay the same.
        assertEquals(0, kms.increaseKSN("DKD00001"));
        assertEquals(0, kms.getKSN("DKD00001", read, length));
        assertArrayEquals(hex("FFFF9876543210E00002"), read);
        // The name was never loaded, so reading its KSN gives the fail code instead of leaving
        // stale bytes as a result.
        assertEquals(FAIL, kms.getKSN("DKD00002", read, length));
    }

    @Test
    public void storedKeysCipherAndDecipherBack() throws Exception {
        byte[] data = hex("00112233445566778899AABBCCDDEEFF0123456789ABCDEF0011223344556677");
        byte[] iv = hex("A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8");
        byte[] aesKey = Arrays.copyOf(OTHER, 16);
        load(TMK, TDES, CLEAR, KEY, "3DK00001");
        load(TMK, DES, CLEAR, Arrays.copyOf(KEY, 8), "DSK00002");
        load(TMK, AES, CLEAR, aesKey, "A0K00003");

        // TDES CBC uses only the first 8 IV bytes, one DES block, while the AES calls below use
        // all 16.
        byte[] tdes = crypt(TDES, ENCRYPT, "3DK00001", CBC, Arrays.copyOf(iv, 8), data, null);
        assertArrayEquals(jdk("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, KEY, Arrays.copyOf(iv, 8), data), tdes);
        assertArrayEquals(data, crypt(TDES, DECRYPT, "3DK00001", CBC, Arrays.copyOf(iv, 8), tdes, null));
        byte[] des = crypt(DES, ENCRYPT, "DSK00002", ECB, null, data, null);
        assertArrayEquals(jdk("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(KEY, 8), null, data), des);
        byte[] aes = crypt(AES, ENCRYPT, "A0K00003", CBC, iv, data, null);
        assertArrayEquals(jdk("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, aesKey, iv, data), aes);
        assertArrayEquals(data, crypt(AES, DECRYPT, "A0K00003", CBC, iv, aes, null));

        byte[] session = Arrays.copyOf(OTHER, 24);
        // The session key is sent enciphered under the stored TMK; the result must equal plain ECB
        // under the session key, so the stored key only unwraps it.
        byte[] sessionUnderTmk = jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, KEY, null, session);
        byte[] sessionData = crypt(TDES, ENCRYPT, "3DK00001", ECB, null, data, sessionUnderTmk);
        assertArrayEquals(jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, session, null, data), sessionData);
        assertArrayEquals(data, crypt(TDES, DECRYPT, "3DK00001", ECB, null, sessionData, sessionUnderTmk));

        kms.updateKeyWithAlgorithm(IPEK, TDES, CLEAR, null, Arrays.copyOf(KEY, 16), false, 0, null, "DKD00001", 0, 10, new byte[10]);
        byte[] out = new byte[data.length];
        int[] length = new int[1];
        // No JDK result is computed for the IPEK call, so only the round trip back to the input is
        // checked.
        assertEquals(0, kms.dataEnDecryptForIPEK(TDES, ENCRYPT, "DKD00001", CBC, 8, iv, data.length, data, out.length, out, length));
        byte[] back = new byte[data.length];
        assertEquals(0, kms.dataEnDecryptForIPEK(TDES, DECRYPT, "DKD00001", CBC, 8, iv, out.length, out, back.length, back, length));
        assertArrayEquals(data, back);

        byte[] random = new byte[20];
        assertEquals(0, DalLiteUser.getInstance(app).getCRYPT().genereateRandomNum(random.length, random));
        // Twenty zero bytes stand for the untouched buffer; any output that differs from them
        // passes.
        assertFalse(Arrays.equals(new byte[20], random));
    }

    @Test
    public void failedCiphersAndSignaturesAreNotReportedAsSuccess() throws Exception {
        load(TMK, TDES, CLEAR, KEY, "3DK00001");
        byte[] out = new byte[32];
        int[] length = new int[1];
        byte[] sessionUnderTmk = jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, KEY, null, Arrays.copyOf(OTHER, 16));

        // Both names were never loaded, so the key lookup itself fails for TDES and for AES.
        assertEquals(FAIL, kms.dataEnDecryptEx(TDES, ENCRYPT, "3DK00009", ECB, 0, null, 16, new byte[16], 0, null, out, length));
        assertEquals(FAIL, kms.dataEnDecryptEx(AES, ENCRYPT, "A0K00009", ECB, 0, null, 24, new byte[24], 0, null, out, length));
        assertEquals(FAIL, kms.dataEnDecryptEx(TDES, ENCRYPT, "3DK00009", ECB, 0, null, 16, new byte[16], 16,
                sessionUnderTmk, out, length));
        // The key exists, but 12 bytes are not a whole number of 8-byte TDES blocks, so the call
        // fails.
        assertEquals(FAIL, kms.dataEnDecryptEx(TDES, ENCRYPT, "3DK00001", ECB, 0, null, 12, new byte[12], 16,
                sessionUnderTmk, out, length));
        // The ECC calls get all-zero or empty keys and lengths of zero, and each must return the
        // fail code rather than 0.
        assertEquals(FAIL, kms.eccVerify(EccCurveID.CURVE_NIST_P256, new byte[64], new byte[64], 0, new byte[32]));
        assertEquals(FAIL, kms.eccKeyGen(EccCurveID.CURVE_NIST_P256, new byte[0], 0, new byte[64], new int[1]));
        assertEquals(FAIL, kms.eccSign(EccCurveID.CURVE_NIST_P256, new byte[0], 32, new byte[32], 0, new byte[64]));
        assertEquals(FAIL, kms.eccKeyExchange(EccCurveID.CURVE_NIST_P256, new byte[0], 0, new byte[64], new byte[32]));
    }

    /** Random numbers from a Crypt made before the device service was found, and on a device without a PIN pad. */
    @Test
    public void randomNumbersBindALateDeviceAndNeedThePinpad() throws Exception {
        // The facade's Crypt and `Crypt.getInstance(app, null)` are created first, so the
        // reflected no-argument constructor below builds a fresh Crypt that must find the device
        // when it is first used.
        DalLiteUser.getInstance(app).getCRYPT();
        Crypt.getInstance(app, null);
        Constructor<Crypt> firstUse = Crypt.class.getDeclaredConstructor();
        firstUse.setAccessible(true);
        byte[] random = new byte[8];

        // A Crypt built with no context still gets random numbers, so it binds to the device on
        // this call.
        assertEquals(0, firstUse.newInstance().genereateRandomNum(random.length, random));
        // With this property set to "false" the same call throws a RemoteException instead of
        // returning an error code.
        SystemProperties.set("ro.sp.support", "false");
        assertThrows(RemoteException.class, () -> firstUse.newInstance().genereateRandomNum(random.length, random));
    }

    @Test
    public void cbcChainsAcross128ByteSlices() throws Exception {
        load(TMK, TDES, CLEAR, KEY, "3DK00001");
        // 304 bytes = 2 × 128 + 48, so if the data go out in 128-byte slices there are two full
        // ones and a tail; a match with one JDK CBC pass shows each slice's last cipher block
        // chains into the next.
        byte[] data = new byte[304];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        byte[] iv = hex("0102030405060708");

        byte[] sliced = crypt(TDES, ENCRYPT, "3DK00001", CBC, iv, data, null);
        assertArrayEquals(jdk("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, KEY, iv, data), sliced);
        assertArrayEquals(data, crypt(TDES, DECRYPT, "3DK00001", CBC, iv, sliced, null));
    }

    @Test
    public void keyNamesMapToSlotsAndBack() throws Exception {
        // Keys are loaded in the order 3DK00001, A0A00002, 3DPCLEAR, 3DP00000, but the names come
        // back with CLEAR first and then by number, not in load order.
        load(TMK, TDES, CLEAR, KEY, "3DK00001");
        load(TMK, AES, CLEAR, Arrays.copyOf(KEY, 16), "A0A00002");
        load(TMK, TDES, CLEAR, KEY, "3DPCLEAR");
        load(TMK, TDES, CLEAR, KEY, "3DP00000");
        String[] names = new String[4];

        assertEquals(0, kms.getKeysName(TMK, names));
        assertEquals(Arrays.asList("3DPCLEAR", "3DP00000", "3DK00001", "A0A00002"), Arrays.asList(names));
        assertEquals(0, kms.checkKeyExist("3DK00001", TMK));
        // A name with the right form in a slot that was never loaded fails.
        assertEquals(FAIL, kms.checkKeyExist("DSK00001", TMK));
        // A name whose slot digits are not digits fails, and so does one seven characters long.
        assertEquals(FAIL, kms.checkKeyExist("3DK0XX01", TMK));
        assertEquals(FAIL, kms.checkKeyExist("3DK0001", TMK));
        // An 8-byte key given as TDES throws a RemoteException rather than returning the fail
        // code.
        assertThrows(RemoteException.class, () -> load(TMK, TDES, CLEAR, Arrays.copyOf(KEY, 8), "3DK00004"));
    }

    /** What the listener is told: each callback's first bytes. A gone listener's app has died when the entry quits. */
    private static final class Listener extends ICallbackListener.Stub {
        /**
         * Each array is cloned, so a later callback reusing its buffer cannot change what was
         * recorded.
         */
        final List<byte[]> told = new ArrayList<>();
        boolean gone;

        @Override
        public int emvCoreCallback(int type, byte[] dataIn, byte[] dataOut, int[] dataOutLen) throws RemoteException {
            assertEquals(Core.CALLBACK_PIN.getValue(), type);
            told.add(dataIn.clone());
            // Only the quit callback throws, and only when `gone` is set, to stand for a client
            // that died during entry.
            if (gone && dataIn[0] == Core.PIN_CMD_QUIT.getValue()) throw new RemoteException("listener gone");
            return 0;
        }
    }

    @Test
    public void pinEntryGivesTheKeyPressesAndTheEncipheredPinBlock() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Button[] buttons = new Button[13];
        for (int i = 0; i < buttons.length; i++) buttons[i] = new Button(activity);
        // Thirteen buttons and the activity are handed over before entry, and the PIN pad's layout
        // must then be 104 bytes long, 8 for each button.
        assertEquals(0, kms.generatePINPrepareData(new byte[1], buttons[0], buttons[1], buttons[2], buttons[3], buttons[4],
                buttons[5], buttons[6], buttons[7], buttons[8], buttons[9], buttons[10], buttons[11], buttons[12], activity));
        assertEquals(104, device.pinpad().layout().length);
        load(PEK, TDES, CLEAR, KEY, "3DP00001");
        Listener listener = new Listener();
        // Presses are queued before entry starts; the PIN block below shows 1234, so each B
        // removed one digit, and E ends the entry.
        device.pinpad().press("1235BB34E");

        assertEquals(0, kms.startPinInput(30, "3DP00001", 0, 4, 6, 0, null, 16, "4111111111111111".getBytes(), listener));
        byte[] prepare = listener.told.get(0);
        // Bytes 4 to 13 of the first callback are the digit keys; sorted they must be exactly '0'
        // to '9', so each digit is on the keypad once in whatever order.
        byte[] digits = Arrays.copyOfRange(prepare, 4, 14);
        Arrays.sort(digits);
        assertArrayEquals("0123456789".getBytes(), digits);
        // One prepare callback, one for each of the 8 keys before E, and one quit callback make
        // 10.
        assertEquals(1 + 8 + 1, listener.told.size());
        assertEquals(4, listener.told.get(8)[1]);
        byte[] quit = listener.told.get(9);
        assertArrayEquals(new byte[] {3, 0, 2, 8}, Arrays.copyOf(quit, 4));
        // The block is ISO format 0: 04 1234 FF… XOR the PAN field 0000111111111111 (the 12 PAN
        // digits before the check digit) gives 04 12 25 EE EE EE EE EE.
        assertArrayEquals(hex("041225EEEEEEEEEE"),
                jdk("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, KEY, null, Arrays.copyOfRange(quit, 4, 12)));
        device.pinpad().press("1234E");
        // The PAN length argument stays 16, so the four extra digits must not change the
        // enciphered block.
        kms.startPinInput(30, "3DP00001", 0, 4, 6, 0, null, 16, "41111111111111119999".getBytes(), listener);
        byte[] longerPan = listener.told.get(listener.told.size() - 1);
        assertArrayEquals(Arrays.copyOfRange(quit, 4, 12), Arrays.copyOfRange(longerPan, 4, 12));

        device.pinpad().press("12E");
        kms.startPinInput(30, "3DP00001", 0, 4, 6, 0, null, 16, "4111111111111111".getBytes(), listener);
        // Two digits are below the minimum of 4, so the quit callback's second byte carries 0xF1
        // instead of 0.
        assertArrayEquals(new byte[] {3, (byte) 0xF1}, Arrays.copyOf(listener.told.get(listener.told.size() - 1), 2));
        listener.gone = true;
        device.pinpad().press("12E");
        Callable<Integer> entry = () -> kms.startPinInput(30, "3DP00001", 0, 4, 6, 0, null, 16, "4111111111111111".getBytes(), listener);
        // With a listener that throws at quit, entry must still return 0 and must do so within 10
        // seconds on its own thread.
        assertEquals(Integer.valueOf(0), Executors.newSingleThreadExecutor().submit(entry).get(10, TimeUnit.SECONDS));
        listener.gone = false;
        device.pinpad().press("E");
        // This call differs from the others only in its third argument, 1, and a bare E then ends
        // it with 0xF5.
        kms.startPinInput(30, "3DP00001", 1, 4, 6, 0, null, 16, "4111111111111111".getBytes(), listener);
        assertArrayEquals(new byte[] {3, (byte) 0xF5}, Arrays.copyOf(listener.told.get(listener.told.size() - 1), 2));
    }

    @Test
    public void ipekPinEntryAndBlindMode() throws Exception {
        // This model is set on purpose before the IPEK entries; the other PIN test leaves the
        // project property unset.
        SystemProperties.set("ro.device.project", "Z6519");
        kms.updateKeyWithAlgorithm(IPEK, TDES, CLEAR, null, Arrays.copyOf(KEY, 16), false, 0, null, "DKD00001", 0, 10, new byte[10]);
        Listener listener = new Listener();
        device.pinpad().press("9876E");

        // The eighth argument selects the block format: with 1 the block starts 1, 4, 9876 (ISO
        // format 1), and the random fill after it is not compared.
        assertEquals(0, kms.startPinInputForIPEK(30, "DKD00001", 0, 4, 12, 1, null, 16, "4111111111111111".getBytes(), listener));
        byte[] quit = listener.told.get(listener.told.size() - 1);
        // The block is deciphered under the IPEK itself, expanded to K1K2K1 by copying its first 8
        // bytes to the end.
        byte[] key = Arrays.copyOf(KEY, 24);
        System.arraycopy(key, 0, key, 16, 8);
        byte[] block = jdk("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, key, null, Arrays.copyOfRange(quit, 4, 12));
        assertEquals("149876", HexUtil.bytesToHexString(block).substring(0, 6));
        device.pinpad().press("9876E");
        kms.startPinInputForIPEK(30, "DKD00001", 0, 4, 12, 0, null, 16, "41111111111111119999".getBytes(), listener);
        quit = listener.told.get(listener.told.size() - 1);
        // With 0 it is format 0: 04 9876 FF… XOR 0000111111111111 gives 04 98 67 EE EE EE EE EE,
        // and only the first 16 PAN digits count.
        assertArrayEquals(hex("049867EEEEEEEEEE"),
                jdk("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, key, null, Arrays.copyOfRange(quit, 4, 12)));

        device.pinpad().press("1X");
        kms.startPinInputForIPEK(30, "DKD00001", 0, 4, 12, 1, null, 16, "4111111111111111".getBytes(), listener);
        // One digit then X ends the entry with 0xFC in the quit callback's second byte.
        assertArrayEquals(new byte[] {3, (byte) 0xFC}, Arrays.copyOf(listener.told.get(listener.told.size() - 1), 2));
        kms.enablePinBlindMode(true);
        assertTrue(kms.getPinBlindModeStatus());
        kms.enablePinBlindMode(false);
        assertFalse(kms.getPinBlindModeStatus());
    }
}
