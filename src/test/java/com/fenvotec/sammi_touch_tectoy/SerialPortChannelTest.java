package com.fenvotec.sammi_touch_tectoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvotec.sammiautopre.DartSide;
import com.fenvotec.sammiautopre.DartSide.Reply;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sammi_touch_tectoy channel as MainActivity registers it, on a socat pseudo-terminal pair. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortChannelTest {
    private static final String CHANNEL = "sammi_touch_tectoy";

    private Process socat;
    private Path near;
    private Path far;
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        Path dir = Files.createTempDirectory("pty");
        near = dir.resolve("near");
        far = dir.resolve("far");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + near, "pty,raw,echo=0,link=" + far).start();
        for (int i = 0; i < 100 && !(Files.exists(near) && Files.exists(far)); i++) Thread.sleep(50);
        dart = DartSide.start();
    }

    @After
    public void tearDown() {
        dart.call(CHANNEL, "closeSerialPort", null);
        socat.destroy();
    }

    private Reply open(String path) {
        return dart.call(CHANNEL, "openSerialPort", Map.of("path", path, "baudRate", 9600, "flags", 0));
    }

    @Test
    public void listsTheTtyDevices() {
        List<?> ports = (List<?>) dart.call(CHANNEL, "listAvailablePorts", null).value;
        assertTrue(ports.contains("/dev/tty"));
        for (Object port : ports) assertTrue(port.toString().startsWith("/dev/tty"));
    }

    @Test
    public void writesToTheOtherEnd() throws Exception {
        assertEquals("Serial port opened successfully", open(near.toString()).value);
        assertEquals("Data written successfully", dart.call(CHANNEL, "writeData", Map.of("data", "ola")).value);
        try (FileInputStream in = new FileInputStream(far.toFile())) {
            byte[] got = new byte[3];
            int n = 0;
            while (n < 3) n += in.read(got, n, 3 - n);
            assertEquals("ola", new String(got));
        }
    }

    @Test
    public void readsWhatTheOtherEndSent() throws Exception {
        open(near.toString());
        assertEquals("", dart.call(CHANNEL, "readData", null).value);
        try (FileOutputStream out = new FileOutputStream(far.toFile())) {
            out.write("abc".getBytes());
            out.flush();
            String got = "";
            for (int i = 0; i < 100 && got.length() < 3; i++, Thread.sleep(20)) {
                got += dart.call(CHANNEL, "readData", null).value;
            }
            assertEquals("abc", got);
        }
    }

    @Test
    public void closeLeavesNoPortToWriteOrRead() {
        open(near.toString());
        assertEquals("Serial port closed successfully", dart.call(CHANNEL, "closeSerialPort", null).value);
        assertEquals("Serial port not open", dart.call(CHANNEL, "writeData", Map.of("data", "x")).message);
        assertEquals("", dart.call(CHANNEL, "readData", null).value);
    }

    @Test
    public void refusesAnEmptyOrMissingPath() {
        assertEquals("Serial port path is empty", open(" ").message);
        assertEquals("Serial port does not exist: /dev/nao-existe", open("/dev/nao-existe").message);
    }
}
