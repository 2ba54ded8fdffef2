/*
 * Empty input gives 0; past eight bytes the later ones shift out of the long, so only the first
 * eight count.
 */
package br.com.alvonia.easylayer.contactless;

/**
 * Turns a card's UID into the number that readers print for it.
 */
public class Converter {

    /**
     * The bytes as an unsigned number, first byte lowest: UID 04 A1 B2 C3 gives 0xC3B2A104.
     */
    public long toDec(byte[] bytes) {
        long value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            // The mask stops a negative byte from sign-extending over the bits already placed.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
