package br.com.alvonia.gpinpad.api.lite.abecs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Provides methods for reading and writing field types as specified in ABECS specification.
 *
 * Some methods expect length in bytes, and some methods expect length in digits.
 *
 * Field types
 * ----
 * Field types are abbreviated as follows:
 *
 * Type abbreviation | Description                                     | Methods
 * ----------------- | ----------------------------------------------- | ------------------------------------------
 * A                 | Alphanumeric (0x20 through 0x7E)                | [writeA](#writea), [readA](#reada)
 * S                 | Alphanumeric and Symbol (0x20 through 0xFF)     | [writeS](#writes), [readS](#reads)
 * N                 | Numeric (as ASCII strings)                      | [writeN](#writen), [readN](#readn)
 * X                 | Numeric (as unsigned binary integers)           | [writeX](#writex), [readX](#readx)
 * H                 | Hexadecimal digits (0x30 through 0x39, 0x41 through 0x46 or 0x61 through 0x66) | [writeH](#writeh), [readH](#readh)
 * B                 | BINARY                                          | [writeB](#writeb), [readB](#readb)
 * P                 | PARAMETER                                       | [writeParameter](#writeparameter), [readParameter](#readparameter)
 */
public class AbecsBuffer extends Buffer {

	/** Maximum capacity of a buffer. */
	public static final int MAX_CAPACITY = 2049;

	/** Empty byte array used in place of null data. */
	private static final byte[] EMPTY_RAW = new byte[0];

	/** Printable characters from 0x20 through 0x7E. */
	static final Utils.UByteRange RANGE_A = new Utils.UByteRange(0x20, 0x7E);

	/** Characters from 0x20 through 0xFF. */
	static final Utils.UByteRange RANGE_S = new Utils.UByteRange(0x20, 0xFF);

    /** Digits from zero to nine. */
	static final Utils.UByteRange RANGE_N = new Utils.UByteRange(0x00+0x30, 0x09+0x30);

	/** Hexadecimal digits (0x30 through 0x39, 0x41 through 0x46 or 0x61 through 0x66). */
	static final Utils.UByteRange[] HEX_RANGES = new Utils.UByteRange[] {
		new Utils.UByteRange(0x30, 0x39),
		new Utils.UByteRange(0x41, 0x46),
		new Utils.UByteRange(0x61, 0x66)
    };

    /** Constructor. Creates a buffer with the maximum capacity. */
	public AbecsBuffer() {
        // The default capacity is MAX_CAPACITY, 2049 bytes.
        this(MAX_CAPACITY);
    }

    /** Creates a buffer with the given capacity. Throws [[IllegalArgumentException ]] if it is greater than the maximum capacity. */
	public AbecsBuffer(int capacity) {
        // Java requires the super call to come first, so the storage is allocated before the
        // capacity check can reject it.
        super(capacity);
        if (capacity > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    /** Wraps the given array of bytes with the given reading flag. */
	public AbecsBuffer(byte[] data, boolean isRead) {
        super(data, isRead);
        if (data.length > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    /** Write A or S type fields, padded with spaces. */
	private AbecsBuffer writeAS(int length, String data, int rangeMin, int rangeMax, boolean canAddCR) throws ProtocolException, OverflowException {
        // Any RuntimeException restores the cursors captured here, so a field that fails part-way
        // leaves no partial bytes in the buffer. ProtocolException and UnderflowException must be
        // unchecked, since callers such as writeH(byte[]) and Buffer.readBytes() do not declare
        // them.
        Buffer.State state = mark(); try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");

            // A null value is written as an all-space field.
            data = (data == null) ? "" : data;
            // ISO-8859-1 gives one byte per character, so the field length counts characters.
            // getBytes turns characters above U+00FF into '?', which falls inside both ranges.
            byte[] raw = data.getBytes(StandardCharsets.ISO_8859_1);

            // The length is checked before anything is written, so a too-long value never reaches
            // the buffer.
            if (raw.length > length) {
                throw new OverflowException("Field does not have enough room for data");
            }

            // Allowed range of characters for the field type.
            Utils.UByteRange range = new Utils.UByteRange(rangeMin, rangeMax);

            // CR (0x0D) is accepted only when requested.
            int indexOf = Utils.getInvalidIndex(
				raw, (canAddCR) ? new Utils.UByteRange[] { range, new Utils.UByteRange(0x0D) } : new Utils.UByteRange[] { range }
            );
            if (indexOf != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", raw[indexOf] & 0xFF, indexOf);
            }
            // The field is exactly length bytes: length 5 with "AB" writes "AB" followed by three
            // spaces.
            write(raw);

            for (int i = 0; i < length - raw.length; i++) {
                write((byte) ' ');
            }
            return this;

        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
	}

    /** Read A or S type fields, trimming trailing spaces. */
	private String readAS(int length, int rangeMin, int rangeMax, boolean canReadCR) throws ProtocolException, UnderflowException {
	    // On failure the read cursor goes back, so the field can be read again.
	    Buffer.State state = mark(); try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");

            // Checking up front means a short buffer throws before any byte is consumed.
            int available = availableRead();
            if (available < length) {
                throw new UnderflowException(
					"Buffer does not have enough data (requested: %d, available: %d)",
					length, available
				);
            }

            byte[] raw = new byte[length];
            read(raw);

            // Allowed range of characters for the field type.
            Utils.UByteRange range = new Utils.UByteRange(rangeMin, rangeMax);

            // CR (0x0D) is accepted only when requested.
            int indexOf = Utils.getInvalidIndex(
				raw, (canReadCR) ? new Utils.UByteRange[] { range, new Utils.UByteRange(0x0D) } : new Utils.UByteRange[] { range }
            );
            if (indexOf != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", raw[indexOf] & 0xFF, indexOf);
            }
            String text=new String(raw, StandardCharsets.ISO_8859_1);
            // This removes the space padding, so trailing spaces in the stored text are also lost:
            // "AB   " reads as "AB".
            return Utils.StringUtils.rtrim(text);
        } catch (RuntimeException ex) {
	        reset(state);
            throw ex;
        }
    }

	/** Write data padded to the field length, without CR. */
	public final AbecsBuffer writeA(int length, String data) throws ProtocolException, OverflowException {
        return writeA(length, data, false);
    }

    /** Write data padded to the field length. */
	public final AbecsBuffer writeA(int length, String data, boolean canAddCR) throws ProtocolException, OverflowException {
        return writeAS(length, data, RANGE_A.min, RANGE_A.max, canAddCR);
    }

	public final String readA(int length) throws ProtocolException, UnderflowException {
        return readA(length, false);
    }

	public final String readA(int length, boolean canReadCR) throws ProtocolException, UnderflowException {
        return readAS(length, RANGE_A.min, RANGE_A.max, canReadCR);
    }

	public final AbecsBuffer writeS(int length, String data) throws ProtocolException, OverflowException {
        return writeS(length, data, false);
    }

	public final AbecsBuffer writeS(int length, String data, boolean canAddCR) throws ProtocolException, OverflowException {
        return writeAS(length, data, RANGE_S.min, RANGE_S.max, canAddCR);
    }

	public final String readS(int length) throws ProtocolException, UnderflowException {
        return readS(length, false);
    }

	public final String readS(int length, boolean canReadCR) throws ProtocolException, UnderflowException {
        return readAS(length, RANGE_S.min, RANGE_S.max, canReadCR);
    }

	/** Write a numeric field, left-padded with zeros. */
	public AbecsBuffer writeN(int length, String data) throws ProtocolException, OverflowException {
        // Digits are right-aligned and zero-filled: length 6 with "42" writes "000042".
        Buffer.State state = mark(); try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");

            data = (data == null) ? "" : data;
            // Non-ASCII characters become '?' and are then rejected as non-digits.
            byte[] raw = data.getBytes(StandardCharsets.US_ASCII);

            // 'N' type field length must not be less than raw data length.
            if (raw.length > length) {
                throw new OverflowException("Number length (%d) is greater than field length (%d)", raw.length, length);
            }

            // Every symbol not in N type range is invalid.
            int indexOf = Utils.getInvalidIndex(raw, RANGE_N);

            // In case of invalid data throws exception.
            if (indexOf != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", raw[indexOf] & 0xFF, indexOf);
            }

            // Filling empty field symbols with zeros.
            for (int i = 0; i < length - raw.length; i++) write((byte) '0');

            // Write the digits.
            write(raw); return this;

        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * A negative value formats with a leading '-', which is not a digit, so it is rejected with
     * ProtocolException.
     */
    public final AbecsBuffer writeN(int length, long data) throws OverflowException {
        return writeN(length, String.format("%d", data));
    }

	public final AbecsBuffer writeN(int length, BigInteger data) throws OverflowException {
        return writeN(length, (data == null) ? "" : data.toString());
    }

	/**
	 * Leading zeros are trimmed first, so an all-zero or zero-length field gives an empty string,
	 * which is read as 0.
	 */
	public final BigInteger readN(int length) throws ProtocolException, UnderflowException {
        String digits=readN(length, true);
        if(digits.isEmpty()) {
            return BigInteger.valueOf(0);
        }else{
            return new BigInteger(digits);
        }
	}

	/**
	 * With trimming, "000042" returns "42" and "0000" returns an empty string.
	 */
	public final String readN(int length, boolean trimLeadingZeros) throws ProtocolException, UnderflowException {
        Buffer.State state = mark(); try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");

            int available = availableRead();
            if (available < length) {
                throw new UnderflowException(
					"Buffer does not have enough data (requested: %d, available: %d)",
					length, available
				);
            }

            byte[] raw = new byte[length];
            read(raw);

            int indexOf = Utils.getInvalidIndex(raw, RANGE_N);
            if (indexOf != -1) {
                throw new ProtocolException("Invalid byte (0x%02X) at index %d", raw[indexOf] & 0xFF, indexOf);
            }

            String digits=new String(raw, StandardCharsets.US_ASCII);

            return trimLeadingZeros ? Utils.StringUtils.ltrim(digits, Character.valueOf('0')) : digits;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

	public final AbecsBuffer writeH(int length, byte[] data, int offset, int count) throws OverflowException {
        // toHex produces two characters per byte, so length counts hex digits: 3 bytes need a
        // length of at least 6.
        return writeH(length, Utils.Hex.toHex(data == null ? EMPTY_RAW : data, offset, count, ""));
    }

	public final AbecsBuffer writeH(int length, byte[] data) throws OverflowException {
        data = (data == null) ? EMPTY_RAW : data;
        return writeH(length, data, 0, data.length);
    }

    /** Write hexadecimal data, left-padded with zeros and in upper case. */
	public final AbecsBuffer writeH(int length, String data) throws ProtocolException, OverflowException {
        // A null string is treated as empty, which writes an all-'0' field.
        Buffer.State state = mark(); data = (data == null) ? "" : data; try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");

            // An even length keeps the field a whole number of bytes. Odd-length data is still
            // accepted and padded: length 4 with "ABC" writes "0ABC".
            if (length % 2 != 0) {
                throw new IllegalArgumentException("Field length is not even");
            }

            byte[] raw = data.getBytes(StandardCharsets.US_ASCII);
            if (raw.length > length) {
                throw new OverflowException("Field length is not enough for given data");
            }

            // Checking all symbols for non-hexadecimal data.
            int indexOf = Utils.getInvalidIndex(raw, HEX_RANGES);
            if (indexOf != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", raw[indexOf] & 0xFF, indexOf);
            }

            for (int i = 0; i < length - raw.length; i++) write((byte) '0');

            for (int i = 0; i < raw.length; i++) {
                // Only 'a' through 'f' can reach this point after the hex check, and they become
                // 'A' through 'F'.
                if (Character.isLowerCase(raw[i])) {
                    raw[i] = (byte) Character.toUpperCase(raw[i]);
                }
            }
            write(raw);

            return this;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

	public final String readH(int length, boolean trimLeadingZeros) throws ProtocolException, UnderflowException {
	    Buffer.State state = mark(); try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");

            if (length % 2 != 0) {
                throw new IllegalArgumentException("Field length is not even");
            }

            // readBytes throws UnderflowException if fewer than length bytes remain. The reset
            // below then restores the read cursor.
            byte[] raw = readBytes(length);

            int indexOf = Utils.getInvalidIndex(raw, HEX_RANGES);
            if (indexOf != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", raw[indexOf] & 0xFF, indexOf);
            }

            String hex=new String(raw, StandardCharsets.US_ASCII);
            if (trimLeadingZeros) {
                hex = Utils.StringUtils.ltrim(hex, Character.valueOf('0'));
                // After trimming, a '0' is put back when needed to keep whole bytes: "000ABC"
                // becomes "ABC" and then "0ABC". An all-zero field becomes an empty string.
                return (hex.length()%2 != 0) ? "0" + hex : hex;
            }else {
                return new String(raw, StandardCharsets.US_ASCII);
            }
        } catch (RuntimeException ex) {
	        reset(state);
            throw ex;
        }
	}

	public final byte[] readH(int length) throws ProtocolException, UnderflowException {
        // The untrimmed text is decoded, so the result always has length/2 bytes.
        return Utils.Hex.fromHex(readH(length, false));
    }

    /** Write long number in big-endian representation. */
	public final AbecsBuffer writeX(int length, long data) throws OverflowException {
        return writeX(length, new BigInteger(Long.toString(data)));
    }

    /** Write big integer number. */
	public final AbecsBuffer writeX(int length, BigInteger data) throws OverflowException {
        Buffer.State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }

            byte[] raw;
            try {
                // Converting number to unsigned bytes, which must fit in the field
                raw = (data == null) ? EMPTY_RAW : Utils.toUnsignedByteArray(data, length * 8);
            } catch (RuntimeException throwable) {
                throw new OverflowException(throwable, "Field length is not enough for given data");
            }

            // Left-padding with zero bytes
            for (int i = 0; i < length - raw.length; i++) write((byte) 0x00);

            // Write.
            write(raw); return this;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /** Read X field type using big-endian method. */
	public final BigInteger readX(int length) throws UnderflowException {
        Buffer.State state = mark(); try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            // BigInteger(byte[]) reads two's complement, so a set top bit gives a negative value,
            // which toUnsigned then takes with the field's bit width. A length of 0 makes
            // BigInteger throw NumberFormatException.
            BigInteger value = new BigInteger(readBytes(length));
            return Utils.toUnsigned(value, length * 8);
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    public final AbecsBuffer writeB(String hex) throws OverflowException {
        // The hex text is decoded into raw bytes, so the field takes half as many bytes as there
        // are hex digits.
        return writeB(Utils.Hex.fromHex(hex == null ? "" : hex));
    }

    public final AbecsBuffer writeB(byte[] data) throws OverflowException {
        data = (data == null) ? EMPTY_RAW : data;
        return writeB(data, 0, data.length);
    }

	public final AbecsBuffer writeB(byte[] data, int offset, int count) throws OverflowException {
        write((data == null) ? EMPTY_RAW : data, offset, count); return this;
    }

    public final byte[] readB(int count) throws UnderflowException {
        return readBytes(count);
    }

    public final AbecsBuffer writeParameter(Parameter parameter) throws OverflowException {
        // A null parameter writes nothing.
        if (parameter != null) {
            parameter.writeInto(this);
        }
        return this;
    }

    public final <P extends Parameter> P readParameter() throws UnderflowException {
        return Parameter.readParameter(this);
    }

}
