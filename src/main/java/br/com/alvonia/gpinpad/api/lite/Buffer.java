/*
 * Fixed-size ring buffer of bytes with separate read and write cursors that wrap to zero at the
 * end of storage. Writes advance writeCursor and reads advance readCursor. When the cursors meet,
 * the read flag tells an empty buffer from a full one. mark() copies both cursors and the flag
 * into a State, and reset() puts them back, which callers use to peek at content or undo a partial
 * operation.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.nio.charset.StandardCharsets;

public class Buffer {
    private final byte[] storage;
    private int readCursor = 0;
    private int writeCursor = 0;
    /**
     * Tie-breaker for equal cursors: true means empty and false means full. It is set by the last
     * non-empty read or write, and a new buffer starts empty.
     */
    private boolean read = true;

    public Buffer(int capacity) {
        this.storage = new byte[capacity];
    }

    /**
     * The array is used as storage without copying, with both cursors at 0. pointToBegin true
     * makes the buffer empty so the whole array is writable; false makes the whole array readable.
     */
    public Buffer(byte[] data, boolean pointToBegin) {
        this.storage = data;
        this.read = pointToBegin;
    }

    public final int getCapacity() {
        return this.storage.length;
    }

    public final byte readByte() throws UnderflowException {
        byte[] buffer = new byte[1];
        this.read(buffer);
        return buffer[0];
    }

    public final byte[] readBytes(int length) throws UnderflowException {
        byte[] bytes = new byte[length];
        this.read(bytes, 0, length);
        return bytes;
    }

    /**
     * Consumes every readable byte.
     */
    public final byte[] readBytes() {
        return this.readBytes(this.availableRead());
    }

    public final void clear() {
        this.readCursor = 0;
        this.writeCursor = 0;
        this.read = true;
    }

    public final void read(byte[] buffer) throws UnderflowException {
        this.read(buffer, 0, buffer.length);
    }

    /**
     * Availability is checked before any byte moves, so a failing call leaves the cursors
     * untouched. A null target still advances the cursor, skipping length bytes. With capacity 4
     * and readCursor 3, a 2-byte read takes storage[3] and then storage[0].
     */
    public final void read(byte[] buffer, int offset, int length) throws UnderflowException {
        int available = this.availableRead();
        if (length > available) {
            throw new UnderflowException("Read error (requested: %d, available: %d)", length, available);
        } else {
            for (int i = 0; i < length; ++i) {
                if (buffer != null) {
                    buffer[i + offset] = this.storage[this.readCursor];
                }

                ++this.readCursor;
                if (this.readCursor == this.storage.length) {
                    this.readCursor = 0;
                }
            }

            // A zero-length read does not change the flag, so equal cursors keep their earlier
            // meaning.
            if (length > 0) {
                this.read = true;
            }

        }
    }

    public final void write(byte data) throws OverflowException {
        this.write(new byte[]{data}, 0, 1);
    }

    public final void write(byte[] data) throws OverflowException {
        this.write(data, 0, data.length);
    }

    /**
     * The room check comes before copying, so an overflow writes nothing; the cursor wraps exactly
     * as in read.
     */
    public final void write(byte[] data, int offset, int length) throws OverflowException {
        int available = this.availableWrite();
        if (length > available) {
            throw new OverflowException("Write error (requested: %d, available: %d)", length, available);
        } else {
            for (int i = 0; i < length; ++i) {
                this.storage[this.writeCursor] = data[i + offset];
                ++this.writeCursor;
                if (this.writeCursor == this.storage.length) {
                    this.writeCursor = 0;
                }
            }

            if (length > 0) {
                this.read = false;
            }

        }
    }

    /**
     * Copies the source's readable bytes one at a time, then rewinds the source to its mark in
     * finally, so the source is left unconsumed.
     */
    public final void write(Buffer buffer) throws OverflowException {
        if (this.availableWrite() < buffer.availableRead()) {
            throw new OverflowException("Write error (requested: %d, available: %d)", buffer.availableRead(), this.availableWrite());
        } else {
            State state = buffer.mark();

            try {
                byte[] b = new byte[1];

                while (buffer.availableRead() > 0) {
                    buffer.read(b);
                    this.write(b);
                }
            } finally {
                buffer.reset(state);
            }

        }
    }

    /**
     * With the write cursor behind the read cursor the data wraps: capacity 10, readCursor 7 and
     * writeCursor 2 give 10 − 7 + 2 = 5 readable bytes.
     */
    public final int availableRead() {
        if (this.writeCursor < this.readCursor) {
            return this.storage.length - this.readCursor + this.writeCursor;
        } else if (this.writeCursor > this.readCursor) {
            return this.writeCursor - this.readCursor;
        } else {
            return this.read ? 0 : this.storage.length;
        }
    }

    /**
     * Always the complement of availableRead: the two sum to the capacity.
     */
    public final int availableWrite() {
        if (this.writeCursor < this.readCursor) {
            return this.readCursor - this.writeCursor;
        } else if (this.writeCursor > this.readCursor) {
            return this.storage.length - this.writeCursor + this.readCursor;
        } else {
            return this.read ? this.storage.length : 0;
        }
    }

    public final State mark() {
        return new State(this);
    }

    public final void reset(State state) {
        state.apply(this);
    }

    /**
     * Peeks by reading and resetting; bytes above 0x7F decode to the replacement character under
     * US-ASCII.
     */
    @Override
    public String toString() {
        State state = this.mark();
        byte[] data = this.readBytes();
        this.reset(state);
        return new String(data, StandardCharsets.US_ASCII);
    }

    public static class State {
        /**
         * The owning buffer is kept so apply can refuse a State taken from a different buffer.
         */
        final Buffer buffer;
        final int readCursor;
        final int writeCursor;
        final boolean read;

        private State(Buffer buffer) {
            this.buffer = buffer;
            this.readCursor = buffer.readCursor;
            this.writeCursor = buffer.writeCursor;
            this.read = buffer.read;
        }

        private void apply(Buffer buffer) {
            if (buffer != this.buffer) {
                throw new IllegalArgumentException("State does not refer to this buffer");
            } else {
                buffer.readCursor = this.readCursor;
                buffer.writeCursor = this.writeCursor;
                buffer.read = this.read;
            }
        }
    }
}
