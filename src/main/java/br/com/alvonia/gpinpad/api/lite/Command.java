/*
 * Turns a command into an outbound packet and reads its reply over a Connection. Subclasses supply
 * the packet body through getCLRDATA; send writes it and either reads the reply at once or, for a
 * blocking command, records the command as the connection's lock holder and returns null, so the
 * caller must then call readResponse until a reply arrives. The nested Builder holds field
 * validators and caches the built body, refusing property changes once built until reset clears
 * it. AbecsBuilder assembles a packet as a header followed by up to three length-prefixed
 * parameter blocks, checking block and packet size as each parameter is added.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for every command; the id is what reply ids are matched against, and the blocking flag
 * decides whether send waits for the reply or leaves reading to later readResponse calls.
 */
public abstract class Command {
    private final String id;
    private final boolean blocking;

    public Command(String id, boolean blocking) {
        this.id = id;
        this.blocking = blocking;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isBlocking() {
        return this.blocking;
    }

    /**
     * Non-blocking commands return the parsed reply, or null when no packet was read; blocking
     * commands always return null after taking the connection lock.
     */
    public Response send(Connection conn) throws IOException {
        conn.sendPacket(this.getCLRDATA());

        if (this.isBlocking()) {
            // The lock is set only after the packet is written, so a failed write leaves the
            // connection unlocked.
            conn.setLockCmd(this);
            return null;
        } else {
            return readResponse(conn);
        }
    }

    /**
     * Called directly by send for non-blocking commands and repeatedly by the caller for blocking
     * ones; a null result means no packet or, for blocking commands, a timeout.
     */
    protected Response readResponse(Connection conn) throws IOException {
        Command lockCmd = conn.getLockCmd();
        // A connection locked by a different command instance cannot be read through this one; an
        // unlocked connection or one locked by this instance passes.
        if (lockCmd != null && lockCmd != this) {
            throw new IllegalStateException(String.format("Connection was locked by another command instance (%s)", lockCmd.getId()));
        }

        try {
            final AbecsBuffer packet = conn.readPacket();
            System.out.println("Buffer" + packet);
            final Response response = packet != null ? new Response(this, packet) : null;
            if (response == null) {
                return null;
            }

            // A reply counts as this command's when its id equals this command's id or is "ERR";
            // only then is a blocking command's lock released, so a notification or unrelated
            // reply keeps the connection locked.
            final boolean idMatch = Utils.equalsAny(response.getId(), new String[] { this.getId(), "ERR" });
            if (this.isBlocking() && idMatch) {
                conn.release();
            }

            // "NTM" replies are wrapped as notifications after the release check, so the wrapping
            // never affects locking.
            if (response.getId().equals("NTM")) {
                return new Response.Notification(response);
            }

            return response;
        } catch (TimeoutException te) {
            // For a blocking command a timeout just means the reply has not arrived yet, so null
            // is returned and the lock stays held; non-blocking commands surface the timeout to
            // the caller.
            if (!this.isBlocking()) {
                throw te;
            }

            return null;
        }
    }

    @Override
    public String toString() {
        return String.format("[%s]", this.getId());
    }

    /**
     * Supplies the packet body that send writes to the connection.
     */
    abstract protected AbecsBuffer getCLRDATA();

    /**
     * Base for command builders: static validators check field values against a maximum length and
     * an allowed byte range, and setProperty guards each field change.
     */
    static abstract class Builder {
        private static final byte[] EMPTY_RAW = {};

        /**
         * Cached result of buildCLRDATA; non-null means the command is built and properties are
         * frozen.
         */
        AbecsBuffer clrdata;

        /**
         * A null value is checked as an empty string, so it passes any non-negative max length.
         * Length is counted in ISO-8859-1 bytes, one per char. Example: max 3 with "ABCD" fails
         * with "Invalid value length: 4 (max: 3)", while max 0 with "A" fails with "Field does not
         * accept data".
         */
        public static void validateA(int fieldMaxLen, String value, boolean allowCr) throws IllegalArgumentException {
            if (value == null) {
                value = "";
            }

            byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (raw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", raw.length, fieldMaxLen));
                }
            } else {
                // With allowCr, carriage return is accepted in addition to the RANGE_A bytes.
                Utils.UByteRange[] ranges = allowCr
                        ? new Utils.UByteRange[] { AbecsBuffer.RANGE_A, new Utils.UByteRange(0x0D /* CR */) }
                        : new Utils.UByteRange[] { AbecsBuffer.RANGE_A };

                // Reports the first byte outside all allowed ranges, with its hex value and index.
                final int invalidIdx = Utils.getInvalidIndex(raw, ranges);
                if (invalidIdx != -1) {
                    throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", raw[invalidIdx], invalidIdx));
                }
            }
        }

        public static void validateA(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateA(fieldMaxLen, value, false);
        }

        /**
         * Same rules as validateA, but bytes are checked against RANGE_S.
         */
        public static void validateS(int fieldMaxLen, String value, boolean allowCr) throws IllegalArgumentException {
            if (value == null) {
                value = "";
            }

            byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (raw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", raw.length, fieldMaxLen));
                }
            } else {
                Utils.UByteRange[] ranges = allowCr
                        ? new Utils.UByteRange[] { AbecsBuffer.RANGE_S, new Utils.UByteRange(0x0D /* CR */) }
                        : new Utils.UByteRange[] { AbecsBuffer.RANGE_S };

                final int invalidIdx = Utils.getInvalidIndex(raw, ranges);
                if (invalidIdx != -1) {
                    throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", raw[invalidIdx], invalidIdx));
                }
            }
        }

        public static void validateS(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateS(fieldMaxLen, value, false);
        }

        /**
         * Same length rules as validateA, with every byte required to be in RANGE_N and no
         * carriage-return option.
         */
        public static void validateN(int fieldMaxLen, String value) throws IllegalArgumentException {
            if (value == null) {
                value = "";
            }

            byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (raw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", raw.length, fieldMaxLen));
                }
            } else {
                final int invalidIdx = Utils.getInvalidIndex(raw, AbecsBuffer.RANGE_N);
                if (invalidIdx != -1) {
                    throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", raw[invalidIdx], invalidIdx));
                }
            }
        }

        /**
         * Checks a numeric value by digit count instead of by text. For max lengths above 18 only
         * values over eighteen nines are rejected, as an UnsupportedOperationException instead of
         * an IllegalArgumentException.
         */
        public static void validateN(int fieldMaxLen, long value) throws IllegalArgumentException, UnsupportedOperationException {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (fieldMaxLen > 18) {
                // Values with more than 18 digits cannot be validated here
                if (value > 999999999999999999L) {
                    throw new UnsupportedOperationException(String.format("Unsupported validation (fieldMaxLen: %d, value: %d)", fieldMaxLen, value));
                }
            } else {
                // Unlike the string variants, a zero max length rejects every value, including 0.
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                // The maximum is 10^n - 1 built from n nines; for max 3 that is 999, so 1000 and
                // -1 both fail.
                final String nines = Utils.repeat('9', fieldMaxLen);
                final long maxValue = nines.isEmpty() ? 0 : new BigInteger(nines).longValue();
                if (value < 0 || value > maxValue) {
                    throw new IllegalArgumentException(String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue));
                }
            }
        }

        /**
         * Here the max length counts hex characters and must be even, as must the value's length;
         * example: max 4 accepts "0A1B" but rejects "0A1" for its odd length.
         */
        public static void validateH(int fieldMaxLen, String value) throws IllegalArgumentException {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (value == null) {
                value = "";
            }

            if (fieldMaxLen % 2 != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            } else if (value.length() % 2 != 0) {
                throw new IllegalArgumentException("Value length is not even");
            } else if (value.length() > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", value.length(), fieldMaxLen));
                }
            } else {
                // Each character must fall in one of the HEX_RANGES.
                final byte[] raw = value.getBytes(StandardCharsets.US_ASCII);
                final int invalidIdx = Utils.getInvalidIndex(raw, AbecsBuffer.HEX_RANGES);
                if (invalidIdx != -1) {
                    throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", raw[invalidIdx] & 0xFF, invalidIdx));
                }
            }
        }

        /**
         * The max length still counts hex digits, so the byte array may hold half as many bytes;
         * max 8 allows 4 bytes.
         */
        public static void validateH(int fieldMaxLen, byte[] value) throws IllegalArgumentException {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (fieldMaxLen % 2 != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            }

            if (value == null) {
                value = EMPTY_RAW;
            }

            final int valueLen = value.length;
            final int maxLen = fieldMaxLen / 2;
            if (valueLen > maxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(String.format("Invalid data length: %d (max: %d)", value.length, maxLen));
                }
            }
        }

        /**
         * The max length counts bytes, and the value must be a non-negative integer that fits in
         * that many bytes; null passes.
         */
        public static void validateX(int fieldMaxLen, BigInteger value) throws IllegalArgumentException {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (value == null) {
                // Treat null as a valid value
            } else if (fieldMaxLen >= 0xFFFFFFF) {
                // Lengths below this limit keep fieldMaxLen * 8 within int range for the pow call.
                throw new UnsupportedOperationException(String.format("Unsupported validation (fieldMaxLen: %d)", fieldMaxLen));
            } else {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                // 2^(8n) - 1 is the largest unsigned value of n bytes; for n = 2 that is 65535.
                final BigInteger maxValue = new BigInteger("2").pow(fieldMaxLen * 8).subtract(new BigInteger("1"));
                if (value.compareTo(BigInteger.ZERO) < 0 || value.compareTo(maxValue) > 0) {
                    throw new IllegalArgumentException(String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue));
                }
            }
        }

        /**
         * The long is converted through its decimal text, so negative values reach the range check
         * and are rejected.
         */
        public static void validateX(int fieldMaxLen, long value) throws IllegalArgumentException {
            validateX(fieldMaxLen, new BigInteger(Long.toString(value)));
        }

        /**
         * Length counts raw bytes; a null array is checked as empty.
         */
        public static void validateB(int fieldMaxLen, byte[] value) {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (value == null) {
                value = EMPTY_RAW;
            }

            if (value.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(String.format("Invalid data length: %d (max: %d)", value.length, fieldMaxLen));
                }
            }
        }

        /**
         * A byte field given as hex text allows two hex characters per byte, so 4 bytes allow 8
         * characters.
         */
        public static void validateB(int fieldMaxLen, String value) {
            validateH(fieldMaxLen * 2, value);
        }

        /**
         * Runs the setter only when condition holds, which callers use to reject setting a field
         * twice. Any RuntimeException from the setter becomes an IllegalArgumentException whose
         * message carries the field name.
         */
        protected final void setProperty(boolean condition, Setter setter, String fieldName) throws IllegalStateException, IllegalArgumentException {
            if (this.clrdata != null) {
                throw new IllegalStateException("Command already built");
            }

            if (condition) {
                try {
                    setter.set();
                } catch (RuntimeException e) {
                    String msg = fieldName != null && !fieldName.isEmpty() ? String.format("%s: ", fieldName) : "";
                    final String emsg = e.getMessage();
                    // With a field name, the setter's message gets its first letter lowercased
                    // after the prefix: "amount" and "Invalid value: 5" give "amount: invalid
                    // value: 5".
                    msg = String.format("%s%s", msg, !msg.isEmpty() ? Character.toLowerCase(emsg.charAt(0)) + emsg.substring(1) : emsg);
                    throw new IllegalArgumentException(msg);
                }
            } else {
                // A false condition is reported as a repeated set, naming the field when one is
                // given.
                throw new IllegalStateException(String.format("Property already set%s", fieldName != null && !fieldName.isEmpty() ? String.format(": %s", fieldName) : ""));
            }
        }

        protected final void setProperty(boolean condition, Setter setter) throws IllegalStateException, IllegalArgumentException {
            this.setProperty(condition, setter, null);
        }

        /**
         * Builds the body on first call and returns the same cached buffer afterwards, which also
         * freezes properties through setProperty.
         */
        public final AbecsBuffer getCLRDATA() {
            if (clrdata == null) {
                clrdata = this.buildCLRDATA();
                if (clrdata == null) {
                    throw new RuntimeException("Bad implementation. buildCLRDATA() shall not return null");
                }
            }

            return clrdata;
        }

        /**
         * Clearing the cache lets properties be set again and the next getCLRDATA rebuild.
         */
        protected void reset() {
            this.clrdata = null;
        }

        abstract protected AbecsBuffer buildCLRDATA();

        public static interface Setter {
            void set();
        }
    }

    /**
     * Accumulates parameters into at most three blocks of up to 999 bytes each, behind a header
     * holding the command id.
     */
    public static final class AbecsBuilder {
        private static final int MAX_BLK_NUM = 3;
        private static final int MAX_BLK_LEN = 999;

        private final AbecsBuffer header = new AbecsBuffer(6);
        private final List<AbecsBuffer> cmdBlkList = new ArrayList<>();
        private final String cmdId;

        /**
         * The id is written into the header with the given length; any write failure is reported
         * as an invalid id with the cause kept.
         */
        public AbecsBuilder(int idLen, String id) {
            if (id == null) {
                throw new IllegalArgumentException("CMD_ID cannot be null");
            }

            try {
                this.header.writeA(idLen, id);
                this.cmdId = id;
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Invalid cmdId: " + id, e);
            }
        }

        /**
         * Copies a header from an existing packet and reads its 3-char id, then restores the
         * source position even on failure, so the caller can still read the source from where it
         * was.
         */
        AbecsBuilder(AbecsBuffer src) {
            final Buffer.State pos = src.mark();
            try {
                this.header.write(src);
                this.cmdId = src.readA(3);
            } finally {
                src.reset(pos);
            }
        }

        /**
         * First-fit search: blocks are tried in order and created as needed, and the first with
         * room for the data plus 4 bytes of overhead is returned.
         */
        private AbecsBuffer getCmdBlk(int paramLen) {
            // Parameter data plus 4 bytes of parameter overhead
            final int minCmdBlkLen = paramLen + 4;
            // Data over 995 bytes could never fit a 999-byte block, so it is refused before any
            // block is created.
            if (paramLen > MAX_BLK_LEN - 4) {
                throw new IllegalArgumentException("Parameter length is too big");
            }

            AbecsBuffer cmdBlk = null;
            for (int i = 0; i < MAX_BLK_NUM; ++i) {
                AbecsBuffer blk;
                if (cmdBlkList.size() == i) {
                    blk = new AbecsBuffer(MAX_BLK_LEN);
                    cmdBlkList.add(blk);
                } else {
                    blk = cmdBlkList.get(i);
                }

                if (blk.availableWrite() >= minCmdBlkLen) {
                    cmdBlk = blk;
                    break;
                }
            }

            if (cmdBlk == null) {
                // All three blocks exist and none has room for this parameter.
                throw new OverflowException("No more CMD_BLK available");
            } else {
                return cmdBlk;
            }
        }

        /**
         * Starts at 3 and adds a 3-byte length prefix plus the written bytes for each block; two
         * blocks holding 100 and 20 bytes give 3 + 103 + 23 = 129.
         */
        private int getCurrentPacketSize() {
            int packetLen = 3;

            for (AbecsBuffer cmdBlk : this.cmdBlkList) {
                // 3-digit block length prefix plus block data
                packetLen += 3;
                packetLen += cmdBlk.availableRead();
            }

            return packetLen;
        }

        public String getId() {
            return this.cmdId;
        }

        public AbecsBuilder addParameter(Parameter p) {
            // Choosing the block first can append a new empty block, whose 3-byte prefix is then
            // counted in the size check below.
            AbecsBuffer cmdBlk = this.getCmdBlk(p.getParamData().availableRead());

            final int minParLen = 4 + p.getParamData().availableRead();
            // The whole packet, including this parameter's data and its 4 overhead bytes, must
            // stay within AbecsBuffer.MAX_CAPACITY.
            if ((this.getCurrentPacketSize() + minParLen) > AbecsBuffer.MAX_CAPACITY) {
                throw new OverflowException("Maximum packet size exceeded");
            }

            cmdBlk.writeParameter(p);
            return this;
        }

        /**
         * Produces a new buffer each call: the header, then each block in order preceded by its
         * length as a 3-digit numeric field.
         */
        public AbecsBuffer build() {
            final AbecsBuffer buf = new AbecsBuffer();
            buf.write(this.header);
            for (AbecsBuffer cmdBlk : this.cmdBlkList) {
                buf.writeN(3, cmdBlk.availableRead());
                buf.write(cmdBlk);
            }

            return buf;
        }
    }
}
