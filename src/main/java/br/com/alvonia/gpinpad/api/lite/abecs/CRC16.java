package br.com.alvonia.gpinpad.api.lite.abecs;

/**
 * CRC-16 with polynomial 0x1021 and initial value 0.
 */

public class CRC16 {
    /**
     * Generator polynomial.
     */
    private static final int CRC_MASK = 0x1021;

    /** Constructor. Sets the crc to zero. */
    public CRC16() {
        // No bits are reflected and no final XOR is applied.
        crc = 0;
    }

    /** Constructor. Calculates the crc of the given array of bytes. */
    public CRC16(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    /** Constructor. Calculates the crc of the given part of the array of bytes. */
    public CRC16(byte[] buffer, int offset, int length) {
        // Read buffer.
        update(buffer, offset, length);
    }

    /** Current value of the crc. */
    private int crc;

    /** Reset the crc to zero. */
    public final void reset() {
        crc = 0;
    }

    /** Changing the crc value by one byte. */
    public final short update(byte value) {
        return update(new byte[] { value });
    }

    /** Changing the crc value by an array of bytes. */
    public final short update(byte[] buffer) {
        return update(buffer, 0, buffer.length);
    }

    /**
	 * Changing the crc value by the given part of the array of bytes, processing each byte most significant bit first.
	 */
    public final short update(byte[] buffer, int offset, int length) {
        int iter;
        int bit;
        int value;
        for (iter = 0; iter < length; iter++) {
            // The byte is moved to bits 15..8 so that each of its bits, most significant first,
            // lines up with bit 15 of the crc.
            value = (buffer[iter + offset] & 0x000000FF) << 8;
            for (bit = 0; bit < 8; bit++) {
                // If the leftmost bits are different,
                // The value for CRC is left-shifted and XORed with the mask value.
                // Otherwise, the CRC value is simply left-shifted.
                if (((crc ^ value) & 0x00008000) != 0) {
                    // crc is not masked to 16 bits, so higher bits build up in the int. Only bits
                    // shift left, so the higher bits never reach the low 16, and the short cast
                    // drops them.
                    crc = (crc << 1) ^ CRC_MASK;
                } else {
                    crc <<= 1;
                }
                value <<= 1;
            }
        }
        // The cast is signed, so results of 0x8000 or more come out negative. Use & 0xFFFF to get
        // the unsigned value.
        return (short) crc;
    }

    /** Returns the crc as a short. */
    public final short get() {
        return (short) crc;
    }
}
