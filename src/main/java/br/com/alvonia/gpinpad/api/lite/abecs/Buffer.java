package br.com.alvonia.gpinpad.api.lite.abecs;

import java.nio.charset.StandardCharsets;

/**
 * This class is required for storing byte array into memory.
 * Encapsulates the cursors and byte array.
 * Also can write data into storage and read it.
 * Tracks the available length to read or write.
 * The Buffer class represents a circular buffer that is pre-sized on instantiation, supports standard read and write operations.
 */

public class Buffer {
    /** Position of the next byte to read. */
    private int readCursor = 0;
    /** Position of the next byte to write. */
    private int writeCursor = 0;
    /** Whether the last operation was a read; tells an empty buffer from a full one when the cursors are equal. */
    private boolean read = true;
    /** The array of bytes in memory. */
    private final byte[] storage;

    /** Constructor. Create a buffer with a given length. */
    public Buffer(int capacity) {
        storage = new byte[capacity];
    }

    /** Constructor. Create a buffer with a given array of bytes and reading marker. */
    public Buffer(byte[] storage, boolean read) {
        // The array is wrapped as given, and both cursors start at 0. read=false makes the whole
        // array readable (full), while true makes it empty.
        this.storage = storage;
        this.read = read;
    }

    /** Getter for the length of the storage. */
    public final int getCapacity() {
        return storage.length;
    }

    /** Reads one byte. */
    public final byte readByte() throws UnderflowException {
        byte[] raw = new byte[1];
        read(raw); return raw[0];
    }

    /** Reads as many bytes as is specified. */
    public final byte[] readBytes(int count) throws UnderflowException {
        byte[] raw = new byte[count];
        read(raw, 0, count); return raw;
    }

    /** Reads all the available data. */
    public final byte[] readBytes() {
        return readBytes(availableRead());
    }

    /** Returns read and write cursors to initial positions and marks the buffer as empty. */
    public final void clear() {
        readCursor = 0; writeCursor = 0; read = true;
    }

    /** Reads data filling the whole given array. */
    public final void read(byte[] buffer) throws UnderflowException {
        read(buffer, 0, buffer.length);
    }

    /**
     * Reads count bytes into the given array starting at offset. If the array is null, the bytes are skipped.
     */
    public final void read(byte[] buffer, int offset, int count) throws UnderflowException {
        int available = availableRead();
        if (count > available) {
            throw new UnderflowException("Read error (requested: %d, available: %d)", count, available);
        }
        for (int i = 0; i < count; i++) {
            if (buffer != null) {
                // A null target skips count bytes without copying them.
                buffer[i + offset] = storage[readCursor];
            }
            // The cursor wraps to 0 at the end of the storage.
            readCursor++; if (readCursor == storage.length) readCursor = 0;
        }
        // Zero-length reads leave the flag alone, so they cannot turn a full buffer into an empty
        // one.
        if (count > 0) read = true;
    }

    /** Appends a specified element to the end of the elements array of bytes. */
    public final void write(byte b) throws OverflowException {
        write(new byte[] { b }, 0, 1);
    }

    /** Appends the whole specified array of bytes to the end of the elements array of bytes. */
    public final void write(byte[] buffer) throws OverflowException {
        write(buffer, 0, buffer.length);
    }

    /** Appends subarray of specified array to the array of bytes. */
    public final void write(byte[] buffer, int offset, int count) throws OverflowException {
        int available = availableWrite();
        if (count > available) {
            throw new OverflowException("Write error (requested: %d, available: %d)", count, available);
        }
        for (int i = 0; i < count; i++) {
            storage[writeCursor] = buffer[i + offset];
            writeCursor++; if (writeCursor == storage.length) writeCursor = 0;
        }
        // Zero-length writes leave the flag alone, so they cannot turn an empty buffer into a full
        // one.
        if (count > 0) read = false;
    }

    /**
     * Copies the readable data of the given buffer into this one, leaving the given buffer unchanged.
     */
    public final void write(Buffer buffer) throws OverflowException {
        // Space is checked first because the copy below goes one byte at a time and would
        // otherwise stop part-way.
        if (availableWrite() < buffer.availableRead()) {
            throw new OverflowException(
                "Write error (requested: %d, available: %d)",
                buffer.availableRead(), availableWrite()
            );
        }
        State state = buffer.mark(); try {
            byte[] raw = new byte[1];
            while (buffer.availableRead() > 0) {
                buffer.read(raw);
                write(raw);
            }
        } finally {
            // Only the source's cursors are restored. This buffer keeps the copied bytes.
            buffer.reset(state);
        }
    }

    /** Returns the amount of readable data. */
    public final int availableRead() {
        // The data wraps around: with capacity 10, readCursor 7 and writeCursor 3, there are
        // 10-7+3 = 6 readable bytes.
        if (writeCursor < readCursor) return storage.length - readCursor + writeCursor;
        if (writeCursor > readCursor) return writeCursor - readCursor;
        // Equal cursors mean empty after a read and full after a write.
        if (read) return 0; else return storage.length;
    }

    /** Returns the available space for writing by write(...). */
    public final int availableWrite() {
        // The free space lies between the cursors: with readCursor 7 and writeCursor 3, there are
        // 4 free bytes.
        if (writeCursor < readCursor) return readCursor - writeCursor;
        if (writeCursor > readCursor) return storage.length - writeCursor + readCursor;
        if (read) return storage.length; else return 0;
    }

    /** Captures the current state of the cursors. */
    public final State mark() {
        return new State(this);
    }

    /** Restores a previously captured state. */
    public final void reset(State state) {
        state.apply(this);
    }

    public String toString() {
        // The cursors are reset after reading, so toString does not consume data. Bytes above 0x7F
        // decode as the replacement character.
        Buffer.State state = mark();
        byte[] raw = readBytes();
        reset(state);
        return new String(raw, StandardCharsets.US_ASCII);
    }

    /**
    * Class State encapsulates the cursors of a buffer.
    * This would mainly be used for rolling back after one of the write methods has failed.
    */
    public static class State {
        /** Buffer this state belongs to. */
        final Buffer buffer;
        /** Saved read cursor. */
        final int readCursor;
        /** Saved write cursor. */
        final int writeCursor;
        /** Saved read marker. */
        final boolean read;

        /** Captures the state of the given buffer. */
        private State(Buffer buffer) {
            this.buffer = buffer;
            this.readCursor = buffer.readCursor;
            this.writeCursor = buffer.writeCursor;
            this.read = buffer.read;
        }

        /**
         * Restores the saved cursors and marker into the buffer this state belongs to.
         */
        private void apply(Buffer buffer) {
            // A state captured from another buffer is rejected instead of copying foreign cursors.
            if (buffer != this.buffer) {
                throw new IllegalArgumentException("State does not refer to this buffer");
            }
            buffer.readCursor = this.readCursor;
            buffer.writeCursor = this.writeCursor;
            buffer.read = this.read;
        }
    }
}
