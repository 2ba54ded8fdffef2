/*
 * Extends the ring buffer in Buffer with fixed-width field codecs. Text fields A (printable ASCII)
 * and S (any byte from space upward) are left-aligned and padded with spaces. Numeric N and hex H
 * fields are right-aligned and padded with '0', and H output is uppercased. X writes binary
 * integers padded with zero bytes, and B copies raw bytes. Every validating reader and writer
 * takes a mark first and resets to it when a RuntimeException escapes, so a rejected field leaves
 * both cursors where they were. Parameter objects serialize themselves through writeParameter and
 * are rebuilt by readParameter.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class AbecsBuffer extends Buffer {
    public static final int MAX_CAPACITY = 2049;
    private static final byte[] EMPTY_RAW = new byte[0];
    /**
     * Printable ASCII, 0x20 through 0x7E inclusive.
     */
    static final Utils.UByteRange RANGE_A = new Utils.UByteRange(' ', '~');
    /**
     * Covers every byte value from 0x20 up to 0xFF.
     */
    static final Utils.UByteRange RANGE_S = new Utils.UByteRange(' ', 255);
    static final Utils.UByteRange RANGE_N = new Utils.UByteRange('0', '9');
    /**
     * Both upper and lower case hex digits pass validation; writeH uppercases before writing.
     */
    static final Utils.UByteRange[] HEX_RANGES = new Utils.UByteRange[]{new Utils.UByteRange('0', '9'), new Utils.UByteRange('A', 'F'), new Utils.UByteRange('a', 'f')};

    public AbecsBuffer() {
        this(MAX_CAPACITY);
    }

    /**
     * Buffer allocates the storage before the capacity is checked, so an oversized request fails
     * only after that allocation.
     */
    public AbecsBuffer(int capacity) {
        super(capacity);
        if (capacity > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    /**
     * The array itself becomes the storage; see Buffer for how pointToBegin decides between empty
     * and full.
     */
    public AbecsBuffer(byte[] data, boolean pointToBegin) {
        super(data, pointToBegin);
        if (data.length > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    /**
     * Shared writer for A and S fields: minimum and maximum bound the accepted byte values, and
     * length is the field width in bytes.
     */
    private AbecsBuffer writeAS(int length, String data, int minimum, int maximum, boolean allowCarriageReturn) throws ProtocolException, OverflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            if (data == null) {
                data = "";
            }
            // ISO-8859-1 gives one byte per character, and getBytes replaces characters outside
            // Latin-1 with '?'.
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            // Width and character checks run before anything is written, so only the write calls
            // below can leave partial output that needs the reset.
            if (bytes.length > length) {
                throw new OverflowException("Field does not have enough room for data");
            }
            Utils.UByteRange rangeAs = new Utils.UByteRange(minimum, maximum);
            // When allowed, a carriage return (13) is accepted as a one-value extra range next to
            // the main range.
            Utils.UByteRange[] ranges = allowCarriageReturn ? new Utils.UByteRange[]{rangeAs, new Utils.UByteRange((char) 13)} : new Utils.UByteRange[]{rangeAs};
            int index = Utils.getInvalidIndex(bytes, ranges);
            if (index != -1) {
                Object[] args = new Object[]{bytes[index] & 255, index};
                throw new ProtocolException("Invalid character (0x%02X) at position %d", args);
            }
            // Data comes first and spaces fill the remainder: writeA(5, "AB") emits "AB" followed
            // by three spaces.
            this.write(bytes);
            for (int i = 0; i < length - bytes.length; ++i) {
                this.write((byte) 32);
            }
            return this;
        } catch (RuntimeException e) {
            this.reset(state);
            throw e;
        }
    }

    /**
     * Shared reader for A and S fields; it consumes exactly length bytes and checks them against
     * the same ranges as writeAS.
     */
    private String readAS(int length, int minimum, int maximum, boolean allowCarriageReturn) throws ProtocolException, UnderflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            int available = availableRead();
            if (available < length) {
                throw new UnderflowException("Buffer does not have enough data (requested: %d, available: %d)", length, available);
            }
            byte[] bytes = new byte[length];
            read(bytes);
            Utils.UByteRange rangeAs = new Utils.UByteRange(minimum, maximum);
            Utils.UByteRange[] ranges = allowCarriageReturn ? new Utils.UByteRange[]{rangeAs, new Utils.UByteRange((char) 13)} : new Utils.UByteRange[]{rangeAs};
            int index = Utils.getInvalidIndex(bytes, ranges);
            if (index != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[index] & 255, index);
            }
            // The decoded text goes through Utils.StringUtils.rtrim before it is returned.
            return Utils.StringUtils.rtrim(new String(bytes, StandardCharsets.ISO_8859_1));
        } catch (RuntimeException e) {
            this.reset(state);
            throw e;
        }
    }

    public final AbecsBuffer writeA(int length, String data) throws ProtocolException, OverflowException {
        return this.writeA(length, data, false);
    }

    public final AbecsBuffer writeA(int length, String data, boolean allowCarriageReturn) throws ProtocolException, OverflowException {
        return this.writeAS(length, data, RANGE_A.min, RANGE_A.max, allowCarriageReturn);
    }

    public final String readA(int length) throws ProtocolException, UnderflowException {
        return this.readA(length, false);
    }

    public final String readA(int length, boolean allowCarriageReturn) throws ProtocolException, UnderflowException {
        return this.readAS(length, RANGE_A.min, RANGE_A.max, allowCarriageReturn);
    }

    public final AbecsBuffer writeS(int length, String data) throws ProtocolException, OverflowException {
        return this.writeS(length, data, false);
    }

    public final AbecsBuffer writeS(int length, String data, boolean allowCarriageReturn) throws ProtocolException, OverflowException {
        return this.writeAS(length, data, RANGE_S.min, RANGE_S.max, allowCarriageReturn);
    }

    public final String readS(int length) throws ProtocolException, UnderflowException {
        return this.readS(length, false);
    }

    public final String readS(int length, boolean allowCarriageReturn) throws ProtocolException, UnderflowException {
        return this.readAS(length, RANGE_S.min, RANGE_S.max, allowCarriageReturn);
    }

    /**
     * Writes a numeric field as right-aligned ASCII digits.
     */
    public AbecsBuffer writeN(int length, String data) throws ProtocolException, OverflowException {
        State state = this.mark();

        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            } else {
                if (data == null) {
                    data = "";
                }

                byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
                // The invalid index is found first, but the width overflow is reported ahead of a
                // bad character.
                int index = Utils.getInvalidIndex(bytes, RANGE_N);
                if (bytes.length > length) {
                    throw new OverflowException("Number length (%d) is greater than field length (%d)", bytes.length, length);
                } else if (index != -1) {
                    throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[index] & 255, index);
                } else {
                    // Zeros fill the front: writeN(5, "42") emits "00042".
                    for (int i = 0; i < length - bytes.length; ++i) {
                        this.write((byte) 48);
                    }

                    this.write(bytes);
                    return this;
                }
            }
        } catch (RuntimeException e) {
            this.reset(state);
            throw e;
        }
    }

    /**
     * A negative number formats with a leading '-', which fails the digit check and throws
     * ProtocolException.
     */
    public final AbecsBuffer writeN(int length, long number) throws OverflowException {
        return this.writeN(length, String.format("%d", number));
    }

    /**
     * A null value becomes an empty string, which writes a field of all '0'.
     */
    public final AbecsBuffer writeN(int length, BigInteger number) throws OverflowException {
        return this.writeN(length, number == null ? "" : number.toString());
    }

    public final BigInteger readN(int length) throws ProtocolException, UnderflowException {
        String number = this.readN(length, true);
        // BigInteger rejects an empty string, so an empty result, as with length 0, is mapped to
        // zero here.
        return number.isEmpty() ? BigInteger.valueOf(0L) : new BigInteger(number);
    }

    public final String readN(int length, boolean trimZeros) throws ProtocolException, UnderflowException {
        State state = this.mark();

        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            } else {
                int available = this.availableRead();
                if (available < length) {
                    throw new UnderflowException("Buffer does not have enough data (requested: %d, available: %d)", length, available);
                } else {
                    byte[] bytes = new byte[length];
                    this.read(bytes);
                    int index = Utils.getInvalidIndex(bytes, RANGE_N);
                    if (index != -1) {
                        throw new ProtocolException("Invalid byte (0x%02X) at index %d", bytes[index] & 255, index);
                    } else {
                        // With trimZeros, the text goes through ltrim with '0' before it is
                        // returned; otherwise it is returned as read.
                        return trimZeros ? Utils.StringUtils.ltrim(new String(bytes, StandardCharsets.US_ASCII), '0') : new String(bytes, StandardCharsets.US_ASCII);
                    }
                }
            }
        } catch (RuntimeException e) {
            this.reset(state);
            throw e;
        }
    }

    // Returns the buffer content without its two leading characters
    public final String readClr(AbecsBuffer clear) {
        String Clear;
        // String.valueOf calls the argument's toString, which decodes its readable bytes as
        // US-ASCII without moving its cursors. substring(2) throws if fewer than two characters
        // are readable.
        Clear = new String(String.valueOf(clear));
        System.out.println("ReadCLR retorna " + Clear.substring( 2 ));

        return Clear.substring( 2 );
    }

    /**
     * length is the field width in hex characters, while length1 counts bytes taken from data
     * starting at offset, so the field needs at least 2 × length1 characters.
     */
    public final AbecsBuffer writeH(int length, byte[] data, int offset, int length1) throws OverflowException {
        if (data == null) {
            data = EMPTY_RAW;
        }
        return writeH(length, Utils.Hex.toHex(data, offset, length1, ""));
    }

    public final AbecsBuffer writeH(int length, byte[] data) throws OverflowException {
        if (data == null) {
            data = EMPTY_RAW;
        }
        return writeH(length, data, 0, data.length);
    }

    /**
     * Writes hex text as a right-aligned field of uppercase hex digits.
     */
    public final AbecsBuffer writeH(int length, String data) throws ProtocolException, OverflowException {
        State state = this.mark();
        if (data == null) {
            data = "";
        }

        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            } else if (length % 2 != 0) {
                throw new IllegalArgumentException("Field length is not even");
            } else {
                byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
                if (bytes.length > length) {
                    throw new OverflowException("Field length is not enough for given data");
                } else {
                    int index = Utils.getInvalidIndex(bytes, HEX_RANGES);
                    if (index != -1) {
                        throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[index] & 255, index);
                    } else {
                        // Zeros pad the front, then a–f are shifted by 32 to A–F: writeH(6, "ab1")
                        // emits "000AB1".
                        for (int i = 0; i < length - bytes.length; ++i) {
                            this.write((byte) 48);
                        }

                        for (int i = 0; i < bytes.length; ++i) {
                            if (bytes[i] >= 97 && bytes[i] <= 102) {
                                bytes[i] = (byte) (bytes[i] - 32);
                            }
                        }

                        this.write(bytes);
                        return this;
                    }
                }
            }
        } catch (RuntimeException e) {
            this.reset(state);
            throw e;
        }
    }

    public final String readH(int length, boolean trimZeros) throws ProtocolException, UnderflowException {
        State state = this.mark();

        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            } else if (length % 2 != 0) {
                throw new IllegalArgumentException("Field length is not even");
            } else {
                // readBytes throws UnderflowException before any validation when too few bytes are
                // readable.
                byte[] bytes = this.readBytes(length);
                int index = Utils.getInvalidIndex(bytes, HEX_RANGES);
                if (index != -1) {
                    throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[index] & 255, index);
                } else if (trimZeros) {
                    String invertedHex = Utils.StringUtils.ltrim(new String(bytes, StandardCharsets.US_ASCII), '0');
                    // If the trimmed text has odd length, one '0' is put back so it still splits
                    // into byte pairs, e.g. "000AB1" becomes "0AB1".
                    return invertedHex.length() % 2 == 0 ? invertedHex : "0" + invertedHex;
                } else {
                    return new String(bytes, StandardCharsets.US_ASCII);
                }
            }
        } catch (RuntimeException e) {
            this.reset(state);
            throw e;
        }
    }

    /**
     * Reads the untrimmed hex text and decodes it with Utils.Hex.fromHex.
     */
    public final byte[] readH(int length) throws ProtocolException, UnderflowException {
        return Utils.Hex.fromHex(this.readH(length, false));
    }

    /**
     * The long goes through its decimal string to build the BigInteger.
     */
    public final AbecsBuffer writeX(int length, long value) throws OverflowException {
        return this.writeX(length, new BigInteger(Long.toString(value)));
    }

    public final AbecsBuffer writeX(int length, BigInteger value) throws OverflowException {
        State state = this.mark();

        try {
            if (length >= 0) {
                byte[] bytes;
                try {
                    // The value is converted with a width of length × 8 bits, and any runtime
                    // failure there is reported as OverflowException. A null value writes a field
                    // of zero bytes only.
                    bytes = value == null ? EMPTY_RAW : Utils.toUnsignedByteArray(value, length * 8);
                } catch (RuntimeException e) {
                    throw new OverflowException(e, "Field length is not enough for given data");
                }

                // Leading zero bytes fill the field so the converted bytes end at the field's last
                // position.
                for (int i = 0; i < length - bytes.length; ++i) {
                    this.write((byte) 0);
                }

                this.write(bytes);
                return this;
            }

            throw new IllegalArgumentException("Length is negative");
        } catch (RuntimeException e) {
            this.reset(state);
            throw e;
        }
    }

    public final BigInteger readX(int length) throws UnderflowException {
        State state = this.mark();

        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            } else {
                // new BigInteger(byte[]) reads big-endian two's complement, so a first byte of
                // 0x80 or more yields a negative value. Utils.toUnsigned then adjusts it using a
                // width of length × 8 bits. With length 0 the constructor throws
                // NumberFormatException, which still triggers the reset.
                BigInteger value = new BigInteger(this.readBytes(length));
                value = Utils.toUnsigned(value, length * 8);
                return value;
            }
        } catch (RuntimeException e) {
            this.reset(state);
            throw e;
        }
    }

    public final AbecsBuffer writeB(String hex) throws OverflowException {
        // A null hex string is treated as empty; the decoded bytes are written with no padding.
        return this.writeB(Utils.Hex.fromHex(hex == null ? "" : hex));
    }

    public final AbecsBuffer writeB(byte[] raw) throws OverflowException {
        if (raw == null) {
            raw = EMPTY_RAW;
        }

        return this.writeB(raw, 0, raw.length);
    }

    public final AbecsBuffer writeB(byte[] raw, int offset, int length) throws OverflowException {
        // No mark is needed because Buffer.write checks the room before copying any byte.
        this.write(raw == null ? EMPTY_RAW : raw, offset, length);
        return this;
    }

    public final byte[] readB(int length) throws UnderflowException {
        return this.readBytes(length);
    }

    /**
     * A null parameter writes nothing; otherwise the parameter writes its own encoding into this
     * buffer.
     */
    public final AbecsBuffer writeParameter(Parameter parameter) throws OverflowException {
        if (parameter != null) {
            parameter.writeInto(this);
        }

        return this;
    }

    /**
     * Decoding is delegated to Parameter.readParameter, and the caller's expected type fixes P.
     */
    public final <P extends Parameter> P readParameter() throws UnderflowException {
        return Parameter.readParameter(this);
    }
}
