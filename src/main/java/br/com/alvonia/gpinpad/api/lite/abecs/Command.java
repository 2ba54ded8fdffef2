package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of all commands. Subclasses supply CLRDATA, and the blocking flag decides whether send
 * waits for the response or leaves the connection locked.
 */
public abstract class Command {
    private final String id;
    private final boolean blocking;

    /**
     * Base class constructor
     * @param cmdId CMD_ID
     * @param blocking If this command should block or not the connection
     */
    public Command(final String cmdId, boolean blocking) {
        this.id = cmdId;
        this.blocking = blocking;
    }

    public final String getId() {
        return id;
    }

    public final boolean isBlocking() {
        return blocking;
    }

    /**
     * Send this command using given connection
     * @param conn Connection
     * @return Response, or null if this command locks the connection
     * @throws IOException
     */
    public Response send(final Connection conn) throws IOException {
        conn.sendPacket(getCLRDATA());

        // A blocking command locks the connection only after the packet is sent and returns null.
        // Its response has to be fetched later through readResponse.
        if (this.isBlocking()) {
            conn.setLockCmd(this);
            return null;
        }

        return readResponse(conn);
    }

    /**
     * Reads a response from a {@link Connection}. This method unlocks connection if it is locked by this instance.
     * @param conn
     * @return Response
     * @throws IOException
     * @throws IllegalStateException If connection was locked by another command instance
     * @throws ProtocolException If CMD_ID != ERR, CMD_ID != NTM and response.getId() != this.getId()
     */
    protected Response readResponse(final Connection conn) throws IOException {
        {
            // A lock held by another instance is an error. No lock, or a lock held by this
            // instance, lets the read go ahead.
            final Command lcmd = conn.getLockCmd();

            if(( lcmd != null ) && ( lcmd != this )) {
                throw new IllegalStateException(String.format("Connection was locked by another command instance (%s)", lcmd.getId()));
            }
        }

        try {

            final Response rsp = new Response(this, conn.readPacket());

            // Response id must match this instance id or it must be a notification or error response.
            // Otherwise it is a protocol error
            if( !rsp.getId().equals(this.getId()) ) {
                // NTM and ERR are accepted whatever command was sent. Any other mismatched id is a
                // protocol error.
                switch(rsp.getId()) {
                    case "NTM":
                    case "ERR":
                        break;
                    default:
                        throw new ProtocolException("(%s) Unexpected RSP_ID: %s", this.getId(), rsp.getId());
                }
            }

            // Unlocks the connection if it is locked by this instance, once it receives a matching response or ERR
            if (this.isBlocking() && Utils.equalsAny(rsp.getId(), new String[] { this.getId(), "ERR" })) {
                // The lock is released only on a response with this command's id or on ERR. An NTM
                // leaves the lock held by this instance, so later reads can go on until the final
                // response arrives.
                conn.release();
            }

            // The NTM check runs after the release check, so a notification never releases the
            // lock.
            if( rsp.getId().equals("NTM") ) {
                return new Response.Notification(rsp);
            }

            return rsp;

        } catch(TimeoutException err) {
            // Only a non-blocking command passes the timeout on. A blocking command returns null
            // and keeps the connection locked, so the caller can call readResponse again later.
            if(!this.isBlocking()) {
                throw err;
            }

            return null;
        }
    }

    @Override
    public String toString() {
        return String.format("[%s]", getId());
    }

    protected abstract AbecsBuffer getCLRDATA();

    /**
     * Class for command builders
     *
     */
    static abstract class Builder {

        private static final byte[] EMPTY_RAW = new byte[] {};
        /**
         * Null until built. A non-null value means the command is built, and property changes are
         * then refused.
         */
        AbecsBuffer clrdata;

        // validation functions should be static because on some scenarios some of them needs to be executed BEFORE the object is
        // completely initialized (e.g. when all command data is passed to the constructor).

        /**
         * String field validation (Table 22)
         * @param fieldMaxLen Field maximum size (in bytes)
         * @param value String value
         * @param acceptCrT If this field accepts carriage return (0x0D)
         * @throws IllegalArgumentException
         */
        public static void validateA(int fieldMaxLen, String value, boolean acceptCrT) throws IllegalArgumentException {
            // Null counts as empty, so it passes any non-negative maximum, including 0.
            if(value == null) {
                value = "";
            }

            // TODO: Check character encoding against ABECS (which charset?)
            byte[] data = value.getBytes(StandardCharsets.ISO_8859_1);

            if(fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            // The length is counted in ISO-8859-1 bytes. Characters this charset cannot map become
            // '?' before the range check.
            if(data.length > fieldMaxLen) {
                if(fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", data.length, fieldMaxLen));
            }

            // With acceptCrT, the single byte 0x0D is allowed in addition to RANGE_A.
            final int invalidIdx = Utils.getInvalidIndex(data,
                    (acceptCrT ? new Utils.UByteRange[] { AbecsBuffer.RANGE_A, new Utils.UByteRange(0x0D) } : new Utils.UByteRange[] { AbecsBuffer.RANGE_A })
            );

            if(invalidIdx != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", data[invalidIdx], invalidIdx));
            }
        }

        public static void validateA(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateA(fieldMaxLen, value, false);
        }

        /**
         * String field validation (Table 22)
         * @param fieldMaxLen Field maximum size (in bytes)
         * @param value String value
         * @param acceptCrT If this field accepts carriage return (0x0D)
         * @throws IllegalArgumentException
         */
        public static void validateS(int fieldMaxLen, String value, boolean acceptCrT) throws IllegalArgumentException {
            if(value == null) {
                value = "";
            }

            // TODO: Check character encoding against ABECS (which charset?)
            byte[] data = value.getBytes(StandardCharsets.ISO_8859_1);

            if(fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if(data.length > fieldMaxLen) {
                if(fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", data.length, fieldMaxLen));
            }

            // With acceptCrT, the single byte 0x0D is allowed in addition to RANGE_S.
            final int invalidIdx = Utils.getInvalidIndex(data,
                    (acceptCrT ? new Utils.UByteRange[] { AbecsBuffer.RANGE_S, new Utils.UByteRange(0x0D) } : new Utils.UByteRange[] { AbecsBuffer.RANGE_S })
            );

            if(invalidIdx != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", data[invalidIdx], invalidIdx));
            }
        }

        public static void validateS(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateS(fieldMaxLen, value, false);
        }

        /**
         * String field validation (Table 22)
         *
         * @param fieldMaxLen Field maximum size (in bytes)
         * @param value       String value
         * @throws IllegalArgumentException
         */
        public static void validateN(int fieldMaxLen, String value) throws IllegalArgumentException {
            if(value == null) {
                value = "";
            }

            // TODO: Check character encoding against ABECS (which charset?)
            byte[] data = value.getBytes(StandardCharsets.ISO_8859_1);

            if(fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if(data.length > fieldMaxLen) {
                if(fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", data.length, fieldMaxLen));
            }

            final int invalidIdx = Utils.getInvalidIndex(data, AbecsBuffer.RANGE_N);

            if(invalidIdx != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", data[invalidIdx], invalidIdx));
            }
        }

        /**
         * Numeric field validation (Table 22)
         *
         * @param fieldMaxLen Field maximum size (in bytes)
         * @param value       Value
         * @throws UnsupportedOperationException (fieldMaxLen > 18 && value > 999999999999999999L)
         */
        public static void validateN(int fieldMaxLen, long value) throws IllegalArgumentException, UnsupportedOperationException {
            if(fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            // Up to 18 digits the maximum is that many nines, e.g. 4 gives 9999. Nineteen nines
            // would exceed Long.MAX_VALUE (9223372036854775807), so 18 is the widest maximum that
            // can be built as a long.
            if(fieldMaxLen <= 18) {
                if(fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                // TODO: Investigate other ways to perform this validation
                final String str = Utils.repeat('9', fieldMaxLen);
                long maxValue = str.isEmpty() ? 0 : new BigInteger(str).longValue();

                if ((value < 0) || (value > maxValue)) {
                    throw new IllegalArgumentException(String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue));
                }
            }
            else if(value > 999999999999999999L) {
                throw new UnsupportedOperationException(String.format("Unsupported validation (fieldMaxLen: %d, value: %d)", fieldMaxLen, value));
            }

            return;
        }

        /**
         * Hex field validation (Table 22). Field size is undefined.
         * @param fieldMaxLen Field maximum size (in bytes)
         * @param value Hex value
         * @throws IllegalArgumentException Field max length is not an even value
         * @throws IllegalArgumentException Value length is not even
         * @throws IllegalArgumentException Value length is greater than maximum allowed
         * @throws IllegalArgumentException Invalid character(s) inside hex string
         */
        public static void validateH(int fieldMaxLen, String value) throws IllegalArgumentException {

            if(fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if(value == null) {
                value = "";
            }

            // Validate max length (must be an even value)
            if((fieldMaxLen % 2) != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            } // Validate value length
            else if((value.length() % 2) != 0) {
                throw new IllegalArgumentException("Value length is not even");
            } else if (value.length() > fieldMaxLen) {
                if(fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", value.length(), fieldMaxLen));
            }

            // The character check comes after the length checks. Non-ASCII characters encode as
            // '?' and are reported at their index.
            final byte[] data = value.getBytes(StandardCharsets.US_ASCII);
            final int invalidIdx = Utils.getInvalidIndex(data, AbecsBuffer.HEX_RANGES);

            if (invalidIdx != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", data[invalidIdx] & 0xFF, invalidIdx));
            }

            return;
        }

        public static void validateH(int fieldMaxLen, byte[] value) throws IllegalArgumentException {
            if(fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            else if((fieldMaxLen % 2) != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            }

            if(value == null) {
                value = EMPTY_RAW;
            }

            // The maximum counts hex characters, so raw data may hold half as many bytes, e.g. 16
            // allows 8 bytes.
            if(value.length > (fieldMaxLen / 2)) {
                if(fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                throw new IllegalArgumentException(String.format("Invalid data length: %d (max: %d)", value.length, fieldMaxLen / 2));
            }

            return;
        }

        /**
         * Hex value field validation (tables 21 and 22)
         *
         * @param fieldMaxLen Field maximum size (in bytes)
         * @param value       Value
         */
        public static void validateX(int fieldMaxLen, BigInteger value) throws IllegalArgumentException {

            if(fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            // A null value is accepted before the zero-length check, so null passes even when the
            // field takes no data.
            if(value == null) {
                return;
            } else if(fieldMaxLen >= 268435455) {
                throw new UnsupportedOperationException(String.format("Unsupported validation (fieldMaxLen: %d)", fieldMaxLen));
            }

            if(fieldMaxLen == 0) {
                throw new IllegalArgumentException("Field does not accept data");
            }

            // The maximum is the largest unsigned value of fieldMaxLen bytes, e.g. 2 bytes give
            // 2^16 - 1 = 65535.
            final BigInteger maxValue = new BigInteger("2").pow(fieldMaxLen*8).subtract(new BigInteger("1"));

            if((value.compareTo(BigInteger.ZERO) < 0) || (value.compareTo(maxValue) > 0)) {
                throw new IllegalArgumentException(String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue));
            }

            return;
        }

        public static void validateX(int fieldMaxLen, long value) throws IllegalArgumentException {
            // Negative longs fail the lower bound of zero.
            validateX(fieldMaxLen, new BigInteger(Long.toString(value)));
            return;
        }

        /**
         * Binary field validation (Table 22)
         * @param fieldMaxLen
         * @param value
         * @throws IllegalArgumentException
         */
        public static void validateB(int fieldMaxLen, byte[] value) {

            if(fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if(value == null) {
                value = EMPTY_RAW;
            }

            if(value.length > fieldMaxLen) {
                if(fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                throw new IllegalArgumentException(String.format("Invalid data length: %d (max: %d)", value.length, fieldMaxLen));
            }

        }

        public static void validateB(int fieldMaxLen, final String value) {
            // Hex text needs two characters per byte, so the limit in characters is doubled.
            validateH(fieldMaxLen * 2, value);
        }

        /**
         * Sets a property by calling given setter. Setter exceptions are handled here in order to prepend the property name
         *  (if any). Null and empty property names are ignored.
         * @param notSet If this property was not set yet
         * @param setter Setter call
         * @param name Property name
         * @throws IllegalStateException Command already built
         * @throws IllegalArgumentException Invalid value
         */
        protected final void setProperty(final boolean notSet, final Setter setter, final String name)
                throws IllegalStateException, IllegalArgumentException {
            // The checks run in a fixed order. A built command refuses every property, and then a
            // property may be set only once. Both checks happen before the setter runs.
            if(this.clrdata != null) {
                // TODO: Property name instead of default message
                throw new IllegalStateException("Command already built");
            }
            else if(!notSet) {
                final String msgpfx = ((name == null) || name.isEmpty()) ? "" : String.format(": %s", name);
                throw new IllegalStateException(String.format("Property already set%s", msgpfx));
            }

            try {
                setter.set();
            } catch(RuntimeException err) {
                final String prefix = ((name == null) || name.isEmpty()) ? "" : String.format("%s: ", name);
                throw new IllegalArgumentException(String.format("%s%s", prefix, (prefix.isEmpty() ? err.getMessage() : (Character.toLowerCase(err.getMessage().charAt(0)) + err.getMessage().substring(1)))));
            }
            return;
        }

        protected final void setProperty(boolean notSet, Setter setter) throws IllegalStateException, IllegalArgumentException {
            setProperty(notSet, setter, null);
            return;
        }


        public final AbecsBuffer getCLRDATA() {
            // The first build is cached. From then on setProperty refuses changes until reset()
            // clears it.
            if(this.clrdata == null) {
                if((this.clrdata = buildCLRDATA()) == null) {
                    throw new RuntimeException("Bad implementation. buildCLRDATA() shall not return null");
                }
            }

            return this.clrdata;
        }

        protected void reset() {
            this.clrdata = null;
        }

        public interface Setter {
            public void set();
        }

        protected abstract AbecsBuffer buildCLRDATA();

    }

    /**
     * Class for command builders that support ABECS command blocks
     *
     */
    public static final class AbecsBuilder {

        private static final int MAX_BLK_NUM = 3, MAX_BLK_LEN = 999;

        private final AbecsBuffer header = new AbecsBuffer(6);
        private final List<AbecsBuffer> cmdBlkList = new ArrayList<AbecsBuffer>();
        private final String cmdId;

        AbecsBuilder(final AbecsBuffer cmd) {
            // The id is read from cmd, and cmd's read position is restored in finally, even when
            // the write or the read throws.
            final Buffer.State mark = cmd.mark();

            try {
                this.header.write(cmd);
                this.cmdId = cmd.readA(3);
            } finally {
                cmd.reset(mark);
            }

            return;
        }

        // FIXME: Validate commands IDs
        public AbecsBuilder(final String cmdId) {

            if(cmdId == null) {
                throw new IllegalArgumentException("CMD_ID cannot be null");
            }

            // The id is written as a 3-byte A field. Any failure there is reported as
            // IllegalArgumentException with the original cause kept.
            try {
                this.header.writeA(3, cmdId);
            } catch(RuntimeException err) {
                throw new IllegalArgumentException("Invalid cmdId: " + cmdId, err);
            }

            this.cmdId = cmdId;
            return;
        }

        /**
         * Gets the first CMD_BLK that fits the given size by adding a new one (if required)
         * @param size Data portion size
         * @return CMD_BLK that can hold at least <i>size</i> bytes
         * @throws OverflowException All {@link #MAX_BLK_NUM} command blocks are full
         */
        private AbecsBuffer getCmdBlk(int size) {
            // Parameter header (4 bytes) plus data
            final int required = size + 4;

            // 995 is MAX_BLK_LEN 999 minus the 4-byte parameter header, so any accepted parameter
            // fits in an empty block. A parameter is never split across blocks.
            if(size > Parameter.MAX_CAPACITY) {
                throw new IllegalArgumentException("Parameter length is too big");
            }

            AbecsBuffer cmdBlk = null;
            // First fit over at most MAX_BLK_NUM blocks. Blocks are created lazily and in order,
            // so an earlier block with room is always reused before a new one is added.
            for (int i = 0; i < MAX_BLK_NUM; i++) {
                if (cmdBlkList.size() == i) {
                    cmdBlk = new AbecsBuffer(MAX_BLK_LEN);
                    cmdBlkList.add(cmdBlk);
                } else {
                    cmdBlk = cmdBlkList.get(i);
                }

                if (cmdBlk.availableWrite() >= required) {
                    break;
                }
                else {
                    cmdBlk = null;
                }
            }

            if(cmdBlk == null) {
                throw new OverflowException("No more CMD_BLK available");
            }

            return cmdBlk;
        }

        private int getCurrentPacketSize() {
            // 3 bytes for CMD_ID, plus a 3-digit length and the contents of each block. Example:
            // one block holding 100 bytes gives 3 + 3 + 100 = 106.
            int size = 3;

            for(AbecsBuffer cmdBlk: cmdBlkList) {
                size += 3 + cmdBlk.availableRead();
            }

            return size;
        }

        public String getId() {
            return cmdId;
        }

        public AbecsBuilder addParameter(final Parameter p) {
            final AbecsBuffer cmdBlk = getCmdBlk(p.getParamData().availableRead());

            // Limit of 2049 bytes. Example: current size 2000 plus 50 data bytes plus the 4-byte
            // parameter header gives 2054, which throws. getCmdBlk runs first, so a block it just
            // added is already counted with its 3-byte length.
            if(getCurrentPacketSize() + p.getParamData().availableRead() + 4 > AbecsBuffer.MAX_CAPACITY) {
                throw new OverflowException("Maximum packet size exceeded");
            }

            cmdBlk.writeParameter(p);

            return this;
        }

        public AbecsBuffer build() {
            // Each call starts a new buffer: the header, then each block as a 3-digit length
            // followed by its contents.
            final AbecsBuffer packet = new AbecsBuffer();

            packet.write(this.header);
            for(AbecsBuffer cmdBlk: this.cmdBlkList) {
                packet.writeN(3, cmdBlk.availableRead());
                packet.write(cmdBlk);
            }

            return packet;
        }

    }
}
