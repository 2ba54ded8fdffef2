/*
 * Converts between bytes and text: hex strings in both directions, BCD packing of digit strings
 * such as card track data, single-bit reads and the four-byte little-endian form of an int. Hex
 * and BCD share one digit table, so bcd2str is simply the hex encoder.
 */
package br.com.alvonia.libdal.util;

/**
 * Hex and BCD conversions shared by the modules.
 */
public class HexUtil {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF". Null gives null.
     */
    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // b >> 4 sign-extends a negative byte, so the mask keeps only the high nibble: 0xFF
            // gives index 15, not -1.
            result.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return result.toString();
    }

    /**
     * BCD bytes read back as their digits, two per byte.
     */
    public static String bcd2str(byte[] data) {
        // A nibble above 9, such as the D that str2bcd makes from '=', prints as its hex letter
        // rather than the original character.
        return bytesToHexString(data);
    }

    /**
     * Pairs of hex digits in either case, e.g. "0aFF" gives {0x0A, (byte) 0xFF}. Null, an odd
     * number of digits or a character that is not a hex digit gives null.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        // Byte i reads characters 2i and 2i+1; the first bad digit abandons the whole conversion
        // rather than returning a partial array.
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    public static byte[] hexStringToByte(String hex) {
        return hexStringToByteArray(hex);
    }

    /**
     * Packs two characters per byte. Hex digits keep their value; any other character takes its
     * low nibble counted from '0', so the track separator '=' becomes D. An odd count gets a 0
     * nibble at the left when leftPad is true, else at the right: "123" gives 01 23 or 12 30.
     */
    public static byte[] str2bcd(String str, boolean leftPad) {
        // A null string throws NullPointerException here; an empty string gives an empty array.
        if (str.length() % 2 != 0) {
            str = leftPad ? "0" + str : str + "0";
        }
        byte[] result = new byte[str.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((nibble(str.charAt(2 * i)) << 4) | nibble(str.charAt(2 * i + 1)));
        }
        return result;
    }

    private static int nibble(char c) {
        int value = Character.digit(c, 16);
        // Non-hex characters wrap into 0..15 by masking, so every character maps to some nibble
        // and none is rejected.
        return value >= 0 ? value : (c - '0') & 0x0F;
    }

    /**
     * The bit at index, 0 being the lowest: getBit(0x02, 1) is 1.
     */
    public static int getBit(byte value, int index) {
        // The byte is sign-extended before the shift, so on a negative byte any index of 7 or more
        // reads 1: getBit((byte) 0x80, 9) is 1.
        return (value >> index) & 0x01;
    }

    /**
     * Four bytes, least significant first, as MIFARE value blocks keep amounts: 0x01020304 gives
     * 04 03 02 01.
     */
    public static byte[] int2bytesNew(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
