/*
 * Exercises the libdal card interfaces under Robolectric against a device service that
 * Launcher.startDevice brings up afresh before each test. DeviceService.served() is the handle the
 * test uses to tap, remove, insert or swipe cards, and DalLiteUser supplies the ICl, MSR and
 * ISmart objects whose calls are checked. Calls return int codes, 0 for success and negative codes
 * for refusals. Data comes back in caller-sized arrays, with lengths in one-element int arrays, so
 * assertions trim each buffer to the returned length.
 */
package br.com.alvonia.libdal.impl;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemProperties;

import br.com.alvonia.libdal.LibdalExample;
import br.com.alvonia.libdal.enums.BankCard;
import br.com.alvonia.libdal.enums.MifareType;
import br.com.alvonia.libdal.interfaces.ICl;
import br.com.alvonia.libdal.interfaces.ISmart;
import br.com.alvonia.libdal.util.HexUtil;

import com.fenvotec.sammiautopre.Launcher;
import com.topwise.cloudpos.aidl.magcard.TrackData;
import com.topwise.cloudpos.service.Card;
import com.topwise.cloudpos.service.DeviceService;
import com.topwise.cloudpos.service.MagCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contactless, magnetic stripe, IC card and PSAM jobs, the card-type mapping, track parsing and the gates. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * Used as the UID of most tapped cards and as the UID argument to Classic key authentication.
     */
    private static final byte[] UID = hex("A1B2C3D4");
    /**
     * The key that opens block 4 for reading and writing in the Classic test.
     */
    private static final byte[] KEY = hex("FFFFFFFFFFFF");

    /**
     * The Robolectric application is the caller whose package name and grants the gates check.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceService device;
    private DalLiteUser dal;
    private ICl cl;

    @Before
    public void setUp() {
        // The device starts before DalLiteUser is fetched, so every test begins with no card in
        // any reader.
        Launcher.startDevice();
        device = DeviceService.served();
        dal = DalLiteUser.getInstance(app);
        cl = dal.getCL();
    }

    private static byte[] hex(String text) {
        return HexUtil.hexStringToByteArray(text);
    }

    private byte readCard() throws RemoteException {
        byte[] type = new byte[1];
        // Asserts the read succeeds and returns the card type byte that readCard writes into the
        // one-element array.
        assertEquals(0, cl.readCard((byte) 0, 0, 200, type, new int[1], ""));
        return type[0];
    }

    private byte[] block(int number) throws RemoteException {
        byte[] data = new byte[16];
        int[] length = new int[1];
        // Returns null on any non-zero code, so a test can assert that a block is refused before
        // authentication.
        return cl.m1CardReadBlockData(number, data, length) == 0 ? data : null;
    }

    @Test
    public void mifareClassicBlocksAndValues() throws Exception {
        device.rfCard().tap(new Card(0x20, UID));
        byte[] sn = new byte[8];
        int[] snLength = new int[1];

        assertEquals(0x37, readCard());
        assertEquals(0, cl.getCardSNFunction(sn, snLength));
        assertArrayEquals(UID, Arrays.copyOf(sn, snLength[0]));
        assertEquals(MifareType.CLASSIC_1K, cl.getMifareType());
        // Block 4 cannot be read before its key has been authenticated.
        assertNull(block(4));
        assertEquals(0, cl.m1CardKeyAuth(0x0a, KEY, 6, 4, UID, 4));
        byte[] data = hex("00112233445566778899AABBCCDDEEFF");
        assertEquals(0, cl.m1CardWriteBlockData(4, 16, data));
        assertArrayEquals(data, block(4));
        // Written in the MIFARE value block layout: the value low byte first, its bitwise inverse,
        // the value again, then the address 5 and its inverse twice.
        assertEquals(0, cl.m1CardWriteBlockData(5, 16, hex("64000000" + "9BFFFFFF" + "64000000" + "05FA05FA")));
        // From 0x64 (100) the two operations with amounts 25 and 5 reach 0x78 (120), the first
        // adding and the second subtracting; 87FFFFFF is the inverse of 0x78.
        assertEquals(0, cl.m1CardValueOperation(0x2b, 5, 25, 5));
        assertEquals(0, cl.m1CardValueOperation(0x2d, 5, 5, 5));
        assertArrayEquals(hex("78000000" + "87FFFFFF" + "78000000" + "05FA05FA"), block(5));
        // Block 4 holds the plain data written above rather than the value layout, and a value
        // operation on it returns -1.
        assertEquals(-1, cl.m1CardValueOperation(0x2b, 4, 1, 4));
        // Authenticating block 8 with a different key fails, so block 8 stays unreadable.
        assertEquals(-1, cl.m1CardKeyAuth(0x0b, hex("000000000000"), 6, 8, UID, 4));
        assertNull(block(8));
        assertEquals(0, cl.closeCL());
    }

    @Test
    public void ultralightPagesValuesAndSignature() throws Exception {
        byte[] uid = hex("04112233445566");
        byte[] signature = new byte[32];
        Arrays.fill(signature, (byte) 0x5A);
        device.rfCard().tap(new Card(0x50, uid).signature(signature));
        byte[] out = new byte[32];
        int[] length = new int[1];

        assertEquals(0x57, readCard());
        assertEquals(MifareType.ULTRALIGHT, cl.getMifareType());
        // The page written as FF000000 reads back as 00010000 after the value operation with
        // amount 1.
        assertEquals(0, cl.NFCTagWriteBlock(4, hex("FF000000")));
        assertEquals(0, cl.ultralightCardValueOperation(0x2b, 4, 1, 4));
        assertEquals(0, cl.NFCTagReadBlock(4, out, length));
        assertArrayEquals(hex("00010000"), Arrays.copyOf(out, 4));
        // Writing page 1 is refused, while page 4 accepts writes.
        assertEquals(-1, cl.NFCTagWriteBlock(1, hex("00000000")));
        assertEquals(0, cl.m0GetSignData(0, out, length));
        assertArrayEquals(signature, Arrays.copyOf(out, length[0]));

        // The card is removed before the next tap so the field holds only the new card, which has
        // the same UID and a key.
        device.rfCard().remove();
        byte[] key = hex("49454D4B41455242214E4143554F5946");
        device.rfCard().tap(new Card(0x51, uid).keys(key, null));
        assertEquals(MifareType.ULTRALIGHT_C, cl.getMifareType());
        assertEquals(0, cl.m0CardKeyAuth(key, 0, new byte[8], new int[1]));
        // Authentication with any other 16 bytes fails.
        assertEquals(-1, cl.m0CardKeyAuth(new byte[16], 0, new byte[8], new int[1]));
    }

    @Test
    public void cpuCardInfoApduAndReset() throws Exception {
        byte[] ats = hex("0578807002");
        // Only this exact select command is scripted; the card answers other commands differently.
        device.rfCard().tap(new Card(1, UID).reset(ats).answer("00A404000E325041592E5359532E444446303100", "6F0A840E9000"));
        byte[] info = new byte[64];
        int[] length = new int[1];

        assertEquals(0x07, readCard());
        assertEquals(0, cl.readContactlessInfo(info, length));
        // The first byte gives the length of the rest: 2 + 4 + 3 + 7 + 6 = 22 = 0x16; the item
        // after 43 is the ATS and the item after 44 is the UID.
        assertEquals("16" + "0000" + "41020400" + "420120" + "43050578807002" + "4404A1B2C3D4",
                HexUtil.bytesToHexString(Arrays.copyOf(info, length[0])));
        byte[] reply = new byte[16];
        // The buffer has an extra FF, but a length of 20 sends only the 20-byte scripted command,
        // so the scripted reply comes back.
        assertEquals(0, cl.CLSendAPDU(0, hex("00A404000E325041592E5359532E444446303100FF"), 20, reply, length));
        assertEquals("6F0A840E9000", HexUtil.bytesToHexString(Arrays.copyOf(reply, length[0])));
        // An unscripted command still returns code 0, with 6D00 as its reply.
        assertEquals(0, cl.CLSendAPDU(0, hex("00B2010C00"), 5, reply, length));
        assertEquals("6D00", HexUtil.bytesToHexString(Arrays.copyOf(reply, length[0])));
        assertArrayEquals(ats, cl.reset());
        assertEquals(MifareType.UNKNOWN, cl.getMifareType());
    }

    @Test
    public void cardTypesMapToTheReadResult() throws Exception {
        // With no card in the field the read still returns 0 and reports type 3.
        assertEquals(3, readCard());
        // Each pair is a tapped card type followed by the byte readCard should report for it; the
        // previous card is removed first so the field holds one card.
        int[][] types = {{2, 0x07}, {0x40, 0x47}, {0x83, 0x47}, {0x82, 0x37}, {0x51, 0x57}, {0x70, 0x87}, {0x10, 0x01}};
        for (int[] type : types) {
            device.rfCard().remove();
            device.rfCard().tap(new Card(type[0], UID));
            assertEquals("type " + type[0], (byte) type[1], readCard());
        }
        // No remove comes before this tap, so the loop's last card is still in the field, and the
        // result is 0x27 with MULTI_CRAD.
        device.rfCard().tap(new Card(0x20, UID));
        assertEquals(0x27, readCard());
        assertEquals(MifareType.MULTI_CRAD, cl.getMifareType());
    }

    @Test
    public void swipedCardGivesItsTracks() throws Exception {
        String track1 = "B4111111111111111^CARDHOLDER/TEST^2512101000000000000000000";
        String track2 = "4111111111111111=2512101123456789";
        byte[] out = new byte[256];
        int[] lengths = new int[3];
        // Starts at 9, a value none of the detect calls here returns, so each assertion shows a
        // result the thread has actually set.
        AtomicInteger result = new AtomicInteger(9);
        // 300 is the detect timeout, with no swipe made.
        Thread quiet = detect(300, result, out, lengths);
        quiet.join(5000);
        // With no card in time it gives up and stops listening.
        assertEquals(-1, result.get());
        assertFalse(LibdalExample.listening(MagCard.ACTION));

        // A read without card data fails at once; only senders holding the device service's permission are heard.
        result.set(9);
        Thread misread = detect(5000, result, out, lengths);
        while (!LibdalExample.listening(MagCard.ACTION)) Thread.sleep(10);
        // Exactly one receiver is registered for MagCard.ACTION, and it carries INSTALL_PACKAGES
        // as its broadcast permission.
        assertEquals(Collections.singletonList(Manifest.permission.INSTALL_PACKAGES),
                shadowOf(app).getRegisteredReceivers().stream().filter(receiver -> receiver.intentFilter.hasAction(MagCard.ACTION))
                        .map(receiver -> receiver.broadcastPermission).collect(Collectors.toList()));
        app.sendBroadcast(new Intent(MagCard.ACTION));
        // Pumps the main looper so the receiver runs and the detect thread ends, for about one
        // second at most.
        settle(misread, 100);
        assertEquals(-1, result.get());

        Thread detect = detect(5000, result, out, lengths);
        while (!LibdalExample.listening(MagCard.ACTION)) Thread.sleep(10);
        device.magCard().swipe(track1, track2, "");
        settle(detect, 500);

        assertEquals(0, result.get());
        // No third track was swiped, so its length is 0.
        assertArrayEquals(new int[] {track1.length(), track2.length(), 0}, lengths);
        // Track 1 and track 2 are copied back to back into out with no separator; the lengths show
        // where each one ends.
        assertEquals(track1 + track2, new String(out, 0, track1.length() + track2.length()));
        // The card's number is kept out of the log.
        assertTrue(ShadowLog.getLogsForTag("DAL_LIB_MSR").stream().noneMatch(log -> log.msg.contains("411111111111")));
    }

    /** Lets the main looper deliver broadcasts until the thread ends, for at most tries * 10 ms. */
    private static void settle(Thread thread, int tries) throws InterruptedException {
        // Robolectric delivers broadcasts only while the main looper is idled, so the loop
        // alternates idling with short joins on the waiting thread.
        for (int wait = 0; thread.isAlive() && wait < tries; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
    }

    private Thread detect(int timeout, AtomicInteger result, byte[] out, int[] lengths) {
        // cardReaderDetect blocks until a swipe or its timeout, so it runs off the test thread,
        // which must keep the looper going; a RemoteException ends this thread and leaves result
        // unchanged.
        Thread detect = new Thread(() -> {
            try {
                result.set(dal.getMSR().cardReaderDetect(timeout, 0, 0, out, lengths, ""));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
        detect.start();
        return detect;
    }

    @Test
    public void tracksGiveThePanExpiryAndServiceCode() {
        MSR msr = (MSR) dal.getMSR();
        // Sentinels wrap the track; the card number ends at '=', followed by four expiry digits
        // and then three service code digits.
        TrackData track = msr.getTrackData(new byte[0], ";4111111111111111=2512101123456789?".getBytes(), new byte[0]);
        assertEquals("4111111111111111", track.getCardno());
        assertEquals("2512", track.getExpiryDate());
        assertEquals("101", track.getServiceCode());

        // In track 3 the two digits after ';' come before the card number, and the expiry follows
        // 35 digits after '='.
        String track3 = ";015432100000000001=" + "0".repeat(35) + "2612" + "000?";
        track = msr.getTrackData(new byte[0], new byte[0], track3.getBytes());
        assertEquals("5432100000000001", track.getCardno());
        assertEquals("2612", track.getExpiryDate());
    }

    @Test
    public void icCardAndPsamsResetAndAnswer() throws Exception {
        ISmart smart = dal.getSMART();
        // The contact card slot and two PSAM slots each get their own ATR and one scripted command
        // with its answer.
        device.icCard().insert(new Card(hex("3B6800000073C84013009000")).answer("0084000008", "11223344556677889000"));
        device.psam(1).insert(new Card(hex("3B0201")).answer("00B0000004", "010101019000"));
        device.psam(2).insert(new Card(hex("3B0202")).answer("00B0000004", "02020202" + "9000"));
        byte[] atr = new byte[32];
        int[] length = new int[1];
        byte[] reply = new byte[32];

        assertEquals(1, smart.iccDetect());
        // An APDU to the contact card is refused with -109 until resetEMV has run.
        assertEquals(-109, smart.scSendAPDU(BankCard.CARD_MODE_ICC.getValue(), hex("0084000008"), 5, reply, length));
        assertEquals(0, smart.resetEMV(0, atr, length));
        assertEquals("3B6800000073C84013009000", HexUtil.bytesToHexString(Arrays.copyOf(atr, length[0])));
        // Only the first APDUInLen bytes of the buffer are the command.
        assertEquals(0, smart.scSendAPDU(BankCard.CARD_MODE_ICC.getValue(), hex("0084000008FFFF"), 5, reply, length));
        assertEquals("11223344556677889000", HexUtil.bytesToHexString(Arrays.copyOf(reply, length[0])));

        // Each PSAM slot is opened with its own value before its reset and APDU.
        assertEquals(0, smart.openCloseCardReader(16640, 1));
        assertEquals(0, smart.resetEMV(1, atr, length));
        assertEquals("3B0201", HexUtil.bytesToHexString(Arrays.copyOf(atr, length[0])));
        assertEquals(0, smart.scSendAPDU(BankCard.CARD_MODE_PSAM1_APDU.getValue(), hex("00B0000004"), 5, reply, length));
        assertEquals("010101019000", HexUtil.bytesToHexString(Arrays.copyOf(reply, length[0])));
        assertEquals(0, smart.openCloseCardReader(33024, 1));
        assertEquals(0, smart.resetEMV(2, atr, length));
        assertEquals(0, smart.scSendAPDU(BankCard.CARD_MODE_PSAM2_APDU.getValue(), hex("00B0000004"), 5, reply, length));
        assertEquals("020202029000", HexUtil.bytesToHexString(Arrays.copyOf(reply, length[0])));
        // The contactless mode reaches the card in the field, not the PSAM.
        device.rfCard().tap(new Card(1, UID).answer("00B0000004", "030303039000"));
        assertEquals(0, smart.scSendAPDU(BankCard.CARD_MODE_PICC.getValue(), hex("00B0000004"), 5, reply, length));
        assertEquals("030303039000", HexUtil.bytesToHexString(Arrays.copyOf(reply, length[0])));
        // Once this call has run, the contact card APDU is refused again, so the earlier reset no
        // longer holds.
        assertEquals(0, smart.openCloseCardReader(1, 0));
        assertEquals(-109, smart.scSendAPDU(BankCard.CARD_MODE_ICC.getValue(), hex("0084000008"), 5, reply, length));
        // Inserting null empties the slot, and iccDetect then reads 0.
        device.icCard().insert(null);
        assertEquals(0, smart.iccDetect());
    }

    @Test
    public void gatesRefuseAndARestartedServiceIsBoundAgain() throws Exception {
        // With this project value, both a contactless call and a key-management call throw
        // RemoteException.
        SystemProperties.set("ro.device.project", "Z1018");
        assertThrows(RemoteException.class, () -> cl.closeCL());
        assertThrows(RemoteException.class, () -> dal.getKMS().erasePED());
        SystemProperties.set("ro.device.project", "Z6519");
        device.pm().grant(app.getPackageName(), "customer");
        // Under the other project, a grant at the "customer" level still refuses erasePED.
        assertThrows(RemoteException.class, () -> dal.getKMS().erasePED());
        device.pm().grant(app.getPackageName());
        assertThrows(RemoteException.class, () -> dal.getSMART().iccDetect());

        // The cl obtained in setUp, before this restart, still reaches the new service, which sees
        // a card tapped only there.
        Launcher.startDevice();
        DeviceService.served().rfCard().tap(new Card(0x40, UID));
        assertEquals(MifareType.CLASSIC_4K, cl.getMifareType());
    }
}
