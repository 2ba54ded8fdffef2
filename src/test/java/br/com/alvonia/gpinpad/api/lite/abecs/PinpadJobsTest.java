/*
 * Drives the gpinpad ABECS commands end to end against the pinpad that PinpadStandIn serves on the
 * pseudo-terminal at PORT, then reads its display, media and installed files back to check each
 * command's effect. The pinpad is started once for the class. Direct tests open a
 * SerialPortConnection per block and send commands synchronously. Threaded tests get a
 * SerialConnectionThread from thread(); it posts listener calls onto the single-thread events
 * executor and returns Promises that resolve with a Response or are rejected with a reason. Every
 * listener call lands in heard, so a test drains events through stopEvents() before comparing
 * heard.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.alvonia.gpinpad.api.lite.EX10;
import br.com.alvonia.gpinpad.api.lite.FileSystemUpgrade;
import br.com.alvonia.gpinpad.api.lite.MF02;
import br.com.alvonia.gpinpad.api.lite.MF03;
import br.com.alvonia.gpinpad.standin.PinpadStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The gpinpad jobs against the pinpad stand-in on a pseudo-terminal, through jssc. */
public class PinpadJobsTest {

    /**
     * All tests share this port name with the class-level pinpad, so the pinpad must outlive every
     * test and each test must close what it opened.
     */
    private static final String PORT = "target/ttyPinpadTest";
    /**
     * Caps every await and join in milliseconds, so a hung exchange fails the test instead of
     * blocking it.
     */
    private static final long WAIT = 15_000;
    private static PinpadStandIn pinpad;

    /**
     * Listener calls run one at a time on this single thread, in the order they were posted, which
     * is why heard can be compared as an exact sequence.
     */
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    /**
     * Synchronized because listeners add entries from the executor thread while the test thread
     * reads the list afterwards.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startPinpad() throws IOException {
        pinpad = PinpadStandIn.start(PORT);
    }

    @AfterClass
    public static void stopPinpad() {
        pinpad.close();
    }

    @After
    public void stopEvents() throws InterruptedException {
        // Tests that check heard call this themselves first; the second call from @After is
        // harmless because shutting an executor down again has no further effect.
        events.shutdown();
        events.awaitTermination(5, TimeUnit.SECONDS);
    }

    /**
     * A started connection thread whose listener notes each event (notifications aside), after one
     * that leaves on its first event.
     */
    private ConnectionThread thread() {
        ConnectionThread thread = new SerialConnectionThread(events, PORT);
        // Registered first and removed while onOpen is being dispatched; the leading "open" in
        // every expected list shows that the listener after it was still called.
        thread.addListener(new ConnectionThread.Adapter() {
            @Override public void onOpen(ConnectionThread t) { t.removeListener(this); }
        });
        thread.addListener(new ConnectionThread.Adapter() {
            @Override public void onOpen(ConnectionThread t) { heard.add("open"); }
            @Override public void onCommandSend(ConnectionThread t, Command c) { heard.add("send " + c.getId()); }
            @Override public void onResponseRead(ConnectionThread t, Response r) {
                // NTM notifications can come any number of times, one per key for GCD, so leaving
                // them out keeps the expected sequences fixed.
                if (!r.getId().equals("NTM")) heard.add("read " + r.getId());
            }
            @Override public void onCAN(ConnectionThread t) { heard.add("CAN"); }
            @Override public void onError(ConnectionThread t, Throwable e) { heard.add("error"); }
            @Override public void onClose(ConnectionThread t) { heard.add("close"); }
        });
        thread.start();
        thread.getConnection(); // opened: CAN has ended what the pinpad still ran
        return thread;
    }

    private static File file(String name, int length) throws IOException {
        byte[] data = new byte[length];
        // Seeding with the length makes a file's bytes depend only on its size, so reruns write
        // identical content.
        new Random(length).nextBytes(data);
        File file = new File("target", name);
        // The file is overwritten if it already exists under target.
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void portsAreListedAndALinkOpensShowsAndCloses() throws Exception {
        assertNotNull(SerialPortConnection.getPortNames());
        // Each round uses a fresh link, which shows that a closed link can be reopened and that
        // the second text replaces the first on the display.
        for (String text : new String[] { "first", "second" }) {
            try (SerialPortConnection link = new SerialPortConnection(PORT)) {
                assertEquals(Response.Status.OK, new DSP(text).send(link).getStatus());
            }
            // Checked after try-with-resources has closed the link, so the text stays shown once
            // the link is gone.
            assertEquals(text, pinpad.getDisplay());
        }

        // On a port that is not there the thread ends at once, and what is asked of it later still settles.
        ConnectionThread nowhere = new SerialConnectionThread(events, "target/noSuchPort");
        nowhere.start();
        // With the port missing the thread ends almost at once; WAIT is only an upper bound.
        nowhere.join(WAIT);
        assertThrows(Promise.Rejected.class, () -> nowhere.sendCommand(new DSP("x")).await(5000));
        assertEquals(nowhere, nowhere.close().await(5000));
    }

    @Test
    public void theThreadSettlesEachPromiseAndListenersHearIt() throws Exception {
        ConnectionThread thread = thread();
        assertEquals("DSP", ((Response) thread.sendCommand(new DSP("hi")).await(WAIT)).getId());

        // The pinpad does not know this ID and its data is only the three ID characters, so the
        // answer is ERR with status INVCALL, and that Response becomes the rejection reason.
        Command unknown = new Command("XYZ", false) {
            @Override protected AbecsBuffer getCLRDATA() { return new AbecsBuffer().writeA(3, "XYZ"); }
        };
        // Filled by the per-command listener only, separately from heard, and checked after events
        // has drained.
        List<String> own = new ArrayList<>();
        Promise.Rejected err = assertThrows(Promise.Rejected.class, () -> thread.sendCommand(unknown,
                new ConnectionThread.CommandAdapter() {
                    @Override public void onResponseRead(ConnectionThread t, Response r) { own.add(r.getId()); }
                }).await(WAIT));
        assertEquals(Response.Status.INVCALL, ((Response) err.getReason()).getStatus());

        // Minimum digits above maximum makes the command fail to build, so the rejection reason is
        // the exception itself rather than a Response.
        GCD unbuildable = new GCD(1).setMinDigits(5).setMaxDigits(2);
        assertTrue(assertThrows(Promise.Rejected.class, () -> thread.sendCommand(unbuildable).await(WAIT))
                .getReason() instanceof IllegalStateException);

        // With no keys typed this GCD stays pending; after the CAN its promise is rejected with a
        // null reason.
        Promise cancelled = thread.sendCommand(new GCD(1));
        thread.sendCAN().await(WAIT);
        assertNull(assertThrows(Promise.Rejected.class, () -> cancelled.await(WAIT)).getReason());

        // Closing rejects a command that is still pending in the same way, with a null reason.
        Promise closed = thread.sendCommand(new GCD(2));
        thread.close().await(WAIT);
        assertNull(assertThrows(Promise.Rejected.class, () -> closed.await(WAIT)).getReason());
        // Drains the listener calls still queued on events so that own and heard are complete
        // before they are compared.
        stopEvents();
        assertEquals(List.of("ERR"), own);
        // Holds one "error" entry, a "CAN" between the two GCD sends, and "close" last; no NTM
        // reads appear because the listener drops them.
        assertEquals(List.of("open", "send DSP", "read DSP", "send XYZ", "read ERR", "error",
                "send GCD", "CAN", "send GCD", "close"), heard);
    }

    @Test
    public void mediaFilesLoadShowAndDelete() throws Exception {
        File logo = file("logo.png", 2500), bg = file("bg.jpg", 300);
        try (SerialPortConnection link = new SerialPortConnection(PORT)) {
            Response loaded = MLI.sendFile(link, logo, "LOGO");
            // sendFile returns the last response of the upload, the MLE step, shown as "[ID]
            // status text".
            assertEquals("[MLE] 000 OK", loaded.toString());
            assertArrayEquals(Files.readAllBytes(logo.toPath()), pinpad.getMedia("LOGO"));
            assertEquals(Response.Status.OK, MLI.sendFile(link, bg, "BG").getStatus());

            assertEquals(Response.Status.OK, new DSI("LOGO").send(link).getStatus());
            assertEquals("[LOGO]", pinpad.getDisplay());
            // One DMF names both files, so both are deleted and showing LOGO again fails with
            // MFNFOUND.
            assertEquals(Response.Status.OK, new DMF("LOGO").addFile("BG").send(link).getStatus());
            assertNull(pinpad.getMedia("LOGO"));
            assertNull(pinpad.getMedia("BG"));
            assertEquals(Response.Status.MFNFOUND, new DSI("LOGO").send(link).getStatus());
        }
    }

    @Test
    public void anAsyncUploadIsHeardChunkByChunk() throws Exception {
        ConnectionThread thread = thread();
        // asyncSendFile runs the upload steps on the thread and resolves with the final MLE
        // response.
        Response done = (Response) MLI.asyncSendFile(thread, file("pic.png", 2500), "PIC").await(WAIT);
        assertEquals("MLE", done.getId());
        thread.close().await(WAIT);
        stopEvents();
        // For 2500 bytes the upload ran as MLI, three MLR chunks and MLE, with every send followed
        // by its read in order.
        assertEquals(List.of("open", "send MLI", "read MLI", "send MLR", "read MLR", "send MLR", "read MLR",
                "send MLR", "read MLR", "send MLE", "read MLE", "close"), heard);
    }

    @Test
    public void gcdNotifiesEachKeyThenGivesTheValue() throws Exception {
        ConnectionThread thread = thread();
        // Keys are queued before GCD is sent, so the pinpad uses them as soon as GCD asks for
        // input.
        pinpad.type("4321");
        List<String> shown = new ArrayList<>();
        GCD gcd = new GCD(7).setMinDigits(2).setMaxDigits(6).setTimeout(20);
        GCD.Response value = (GCD.Response) thread.sendCommand(gcd, new ConnectionThread.CommandAdapter() {
            @Override public void onResponseRead(ConnectionThread t, Response r) {
                shown.add(((GCD.Response) r).getNotificationMessage());
            }
        }).await(WAIT);
        thread.close().await(WAIT);
        assertEquals("4321", value.getValue());
        stopEvents();
        // Each notification's text grows by one key, starting before any key; the final value
        // response is not a notification, so its message is null.
        assertEquals(Arrays.asList("MSG 7", "MSG 7           4", "MSG 7           43", "MSG 7           432",
                "MSG 7           4321", null), shown);
    }

    @Test
    public void eachBlockingCommandsListenerHearsItsOwnResponses() throws Exception {
        ConnectionThread thread = thread();
        CountDownLatch hold = new CountDownLatch(1);
        // Holding the only events thread queues every listener call until countDown, so both
        // awaits return before any listener runs; the values list then shows each command's
        // listener still got only its own response.
        events.execute(() -> {
            try { hold.await(); } catch (InterruptedException e) { } // the listeners hear it all late
        });
        List<String> values = Collections.synchronizedList(new ArrayList<>());
        for (String keys : new String[] { "12", "34" }) {
            pinpad.type(keys);
            thread.sendCommand(new GCD(1), new ConnectionThread.CommandAdapter() {
                @Override public void onResponseRead(ConnectionThread t, Response r) {
                    // Prefixing the keys each loop iteration typed shows which listener received
                    // which value.
                    if (!r.getId().equals("NTM")) values.add(keys + ": " + ((GCD.Response) r).getValue());
                }
            }).await(WAIT);
        }
        hold.countDown();
        thread.close().await(WAIT);
        stopEvents();
        assertEquals(List.of("12: 12", "34: 34"), values);
    }

    @Test
    public void vendorCommandsUpgradeFilesAndShow() throws Exception {
        // Four files of different sizes, each compared byte for byte with what the pinpad
        // installed under its name.
        File big = file("fw.bin", 3200), small = file("fw.cfg", 700), odd = file("fw.dat", 1590);
        File even = file("fw.img", 3000);
        try (SerialPortConnection link = new SerialPortConnection(PORT)) {
            // All four files go in one upgrade call over the same link that the later commands
            // use.
            new FileSystemUpgrade().upgrade(new File[] { big, small, odd, even }, link);
            assertArrayEquals(Files.readAllBytes(even.toPath()), pinpad.getInstalled("fw.img"));
            assertArrayEquals(Files.readAllBytes(big.toPath()), pinpad.getInstalled("fw.bin"));
            assertArrayEquals(Files.readAllBytes(odd.toPath()), pinpad.getInstalled("fw.dat"));
            assertArrayEquals(Files.readAllBytes(small.toPath()), pinpad.getInstalled("fw.cfg"));

            assertEquals("[MF02] 000 OK", new MF02(1, "2", "MENU").send(link).toString());
            assertEquals("MENU", pinpad.getDisplay());
            assertEquals(Response.Status.OK, new MF03(1, new byte[] { 1, 2 }, "MAP").send(link).getStatus());
            assertEquals(Response.Status.OK,
                    new EX10("0", "1", "2", "005", "001", "L0", "L1", "L2", "L3", "L4").send(link).getStatus());
            assertEquals("L0\nL1\nL2\nL3\nL4", pinpad.getDisplay());
        }
    }
}
