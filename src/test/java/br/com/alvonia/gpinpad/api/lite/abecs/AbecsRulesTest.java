package br.com.alvonia.gpinpad.api.lite.abecs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.alvonia.gpinpad.api.lite.EX10;
import br.com.alvonia.gpinpad.api.lite.FS01;
import br.com.alvonia.gpinpad.api.lite.FS02;
import br.com.alvonia.gpinpad.api.lite.FS03;
import br.com.alvonia.gpinpad.api.lite.FS04;
import br.com.alvonia.gpinpad.api.lite.MF02;
import br.com.alvonia.gpinpad.api.lite.MF03;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.junit.Test;

/** The ABECS rules the jobs rest on: field codecs, CRC, framing, parameters, and the errors. */
public class AbecsRulesTest {

    private static final byte ACK = 0x06, NAK = 0x15;

    /** A link whose pinpad plays the given bytes and keeps what it was sent. */
    private static final class ScriptedLink extends Connection {
        final InputStream in;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        ScriptedLink(byte[]... script) {
            super(null);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] part : script) all.writeBytes(part);
            in = new ByteArrayInputStream(all.toByteArray());
        }

        @Override protected InputStream getInputStream() { return in; }
        @Override protected OutputStream getOutputStream() { return out; }
        @Override public void close() { }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(ISO_8859_1);
    }

    private static byte[] frame(String data) {
        return Connection.frame(bytes(data));
    }

    private static String read(AbecsBuffer b) {
        return new String(b.readBytes(), ISO_8859_1);
    }

    @Test
    public void textFieldsArePaddedAndKeptToTheirCharacters() {
        AbecsBuffer b = new AbecsBuffer(32);
        b.writeA(5, "AB").writeS(3, "\u00e9").writeA(4, "A\rB", true);
        assertThrows(ProtocolException.class, () -> b.writeA(3, "\u00e9"));
        assertThrows(ProtocolException.class, () -> b.writeS(3, "\u001f"));
        assertThrows(ProtocolException.class, () -> b.writeA(3, "A\rB"));
        assertThrows(OverflowException.class, () -> b.writeA(2, "ABC"));
        assertEquals("AB   \u00e9  A\rB ", new String(b.readBytes(), ISO_8859_1));
        b.writeS(6, "x y   ");
        assertEquals("x y", b.readS(6));
    }

    @Test
    public void numericFieldsAreZeroPaddedDigits() {
        AbecsBuffer b = new AbecsBuffer(32);
        b.writeN(6, 42L);
        assertThrows(ProtocolException.class, () -> b.writeN(3, "4a"));
        assertThrows(ProtocolException.class, () -> b.writeN(3, -1L));
        assertThrows(OverflowException.class, () -> b.writeN(2, 123L));
        assertEquals("000042", read(b));
        b.writeN(6, 42L).writeN(4, 0L);
        assertEquals(BigInteger.valueOf(42), b.readN(6));
        assertEquals("", b.readN(4, true));
        b.writeA(2, "4x");
        assertThrows(ProtocolException.class, () -> b.readN(2));
        assertEquals(2, b.availableRead());
    }

    @Test
    public void hexFieldsAreUpperCaseAndEven() {
        AbecsBuffer b = new AbecsBuffer(32);
        b.writeH(6, new byte[] { 0x0a, (byte) 0xbc }).writeH(4, "abc");
        assertThrows(IllegalArgumentException.class, () -> b.writeH(3, "A"));
        assertThrows(ProtocolException.class, () -> b.writeH(2, "G1"));
        assertEquals("000ABC0ABC", b.toString());
        assertEquals("0ABC", b.readH(6, true));
        assertArrayEquals(new byte[] { 0x0a, (byte) 0xbc }, b.readH(4));
    }

    @Test
    public void binaryAndUnsignedFieldsAreBigEndianBytes() {
        AbecsBuffer b = new AbecsBuffer(32);
        b.writeX(2, (short) 0x804D).writeX(4, 70000).writeB("0a1B");
        assertThrows(OverflowException.class, () -> b.writeX(1, 256));
        assertArrayEquals(new byte[] { (byte) 0x80, 0x4D, 0, 1, 0x11, 0x70, 0x0A, 0x1B }, copy(b));
        assertEquals(0x804D, b.readX(2).intValue());
        assertEquals(70000, b.readX(4).intValue());
        assertArrayEquals(new byte[] { 0x0A, 0x1B }, b.readB(2));
    }

    private static byte[] copy(AbecsBuffer b) {
        Buffer.State mark = b.mark();
        byte[] all = b.readBytes();
        b.reset(mark);
        return all;
    }

    @Test
    public void crcIsCcittFromZero() {
        CRC16 crc = new CRC16(bytes("1234"));
        assertEquals((short) 0x31C3, crc.update(bytes("56789")));
        assertEquals((short) 0x31C3, new CRC16(bytes("123456789")).get());
    }

    @Test
    public void packetsAreFramedWithEscapesBothWays() throws IOException {
        byte[] data = { 'A', 0x13, 0x16, 0x17, 'B' };
        short crc = new CRC16(new byte[] { 'A', 0x13, 0x16, 0x17, 'B', 0x17 }).get();
        byte[] wire = { 0x16, 'A', 0x13, 0x33, 0x13, 0x36, 0x13, 0x37, 'B', 0x17, (byte) (crc >> 8), (byte) crc };

        ScriptedLink link = new ScriptedLink(new byte[] { ACK }, wire);
        link.sendPacket(new AbecsBuffer(data, false));
        assertArrayEquals(wire, link.out.toByteArray());
        assertArrayEquals(data, link.readPacket().readBytes());
    }

    @Test
    public void gcdParametersAreEncodedAndReadBackTyped() throws IOException {
        GCD gcd = new GCD(0x0102).setMinDigits(4).setMaxDigits(8).setTimeout(30);
        ScriptedLink link = new ScriptedLink(new byte[] { ACK }, frame("GCD000010\u0080\u004D\u0000\u0006001234"));
        assertNull(gcd.send(link));
        assertArrayEquals(frame("GCD021\0\u000B\0\u0002\u0001\u0002\0\r\0\u0001\u0004\0\u000E\0\u0001\u0008"
                + "\0\u000C\0\u0001\u001E"), link.out.toByteArray());

        GCD.Response response = gcd.readResponse(link);
        assertEquals("001234", response.getValue());
        assertTrue(response.getFirstParameter(PP_VALUE.ID) instanceof PP_VALUE);
        assertNull(link.getLockCmd());
    }

    @Test
    public void vendorCommandsPrintTheirDataAndChunksLeadWithTheirLength() {
        assertEquals("[FS01] { FS01_MSG: \"FS0110003fw.bin\" }", new FS01("1", "0003", "fw.bin").toString());
        assertEquals("[FS02] { FS02_MSG: \"FS020002hi\" }", new FS02("0", "0002", bytes("hi")).toString());
        assertEquals("[)FS03] { FS03_MSG: \"\0)FS03ab\" }", new FS03(bytes("ab")).toString());
        assertEquals("[FS04] { FS04_MSG: \"FS04a.mmci\" }", new FS04(bytes("a.mmci")).toString());
        assertEquals("[MF02] { MF02_MSG: \"MF0200012MENU\" }", new MF02(1, "2", "MENU").toString());
        assertEquals("[MF03] { MF03_MSG: \"MF030001xMAP\" }", new MF03(1, bytes("x"), "MAP").toString());
        assertEquals("[EX10] { EX10_MSG: \"EX10212005001L0              \" }",
                new EX10("2", "1", "2", "005", "001", "L0", null, null, null, null).toString());

        // mode "1": the length of the rest plus 5, high byte first (1302 gives 0x05 '#', as it did)
        for (int size : new int[] { 200, 830, 1302 }) {
            byte[] data = copy(((Command) new FS02("1", String.format("%04d", size), new byte[size])).getCLRDATA());
            assertEquals(size + 13, (data[0] & 0xff) << 8 | data[1] & 0xff);
            assertEquals(String.format("FS02%04d", size), new String(data, 2, 8, ISO_8859_1));
        }
    }

    @Test
    public void fieldsOutOfTheirRangeAreRefused() {
        assertThrows(ProtocolException.class, () -> new SPE_TIMEOUT(256));
        assertThrows(IllegalArgumentException.class, () -> new SPE_MAXDIG(33));
        assertThrows(ProtocolException.class, () -> new SPE_MFNAME("A-B"));
        assertThrows(OverflowException.class, () -> new DSP("123456789012345678901234567890123"));
    }

    @Test
    public void aNakedCommandIsSentAgainUpToThreeTimes() throws IOException {
        ScriptedLink link = new ScriptedLink(new byte[] { NAK, ACK }, frame("DSP000"));
        assertEquals(Response.Status.OK, new DSP("x").send(link).getStatus());
        byte[] once = Connection.frame(bytes("DSP032x" + " ".repeat(31)));
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        twice.writeBytes(once);
        twice.writeBytes(once);
        assertArrayEquals(twice.toByteArray(), link.out.toByteArray());

        assertThrows(IOException.class, () -> new DSP("x").send(new ScriptedLink(new byte[] { NAK, NAK, NAK })));
    }

    @Test
    public void aResponseWithABadCrcIsNakedAndReadAgain() throws IOException {
        byte[] bad = frame("DSP000");
        bad[bad.length - 1] ^= 1;
        ScriptedLink link = new ScriptedLink(new byte[] { ACK }, bad, frame("DSP000"));
        assertEquals(Response.Status.OK, new DSP("x").send(link).getStatus());
        byte[] sent = link.out.toByteArray();
        assertEquals(NAK, sent[sent.length - 1]);
    }

    @Test
    public void aSilentPinpadTimesOut() {
        long start = System.currentTimeMillis();
        assertThrows(TimeoutException.class, () -> new DSP("x").send(new ScriptedLink()));
        assertTrue(System.currentTimeMillis() - start >= Connection.CONTROL_TIMEOUT);
    }

    @Test
    public void anUnexpectedResponseIdIsAProtocolError() {
        ScriptedLink link = new ScriptedLink(new byte[] { ACK }, frame("DSI000"));
        assertThrows(ProtocolException.class, () -> new DSP("x").send(link));
    }
}
