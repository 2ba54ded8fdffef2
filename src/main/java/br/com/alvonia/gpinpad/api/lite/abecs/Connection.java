/*
 * Frames, sends and reads ABECS packets over streams that subclasses supply. sendPacket builds a
 * frame with frame() and writes it, retrying on NAK; readPacket unescapes and CRC-checks a
 * response. Both go through readByte, which polls available() against a deadline, and write, which
 * flushes and logs. lockCmd is the shared state: while it is set, sendPacket refuses to send and
 * readPacket waits only BLOCK_TIMEOUT; sendCAN clears it. Only lockCmd is volatile, and nothing
 * here synchronizes access to the streams.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ABECS link over a pair of streams. A packet travels as SYN, the data, ETB and the CRC-16 of
 * the data and ETB (high byte first); a SYN, ETB or DC3 in the data or CRC travels as DC3 and the
 * byte plus 0x20. The pinpad answers a command with ACK, or NAK on a bad CRC (the command is sent
 * again, three times at most); a response with a bad CRC is answered with NAK the same way. CAN
 * aborts what the pinpad is doing and it answers EOT. A blocking command locks the connection
 * until its final response.
 */
public abstract class Connection implements Closeable {

	/**
	 * Hears every packet and control byte that goes by, as text.
	 */
	public interface Logger {
		void log(String message);
	}

	static final int EOT = 0x04, ACK = 0x06, DC3 = 0x13, NAK = 0x15, SYN = 0x16, ETB = 0x17, CAN = 0x18;
	static final int MAX_TRIES = 3;
	/** Wait for ACK/NAK, EOT, and between the bytes of a packet. */
	static final int CONTROL_TIMEOUT = 2000;
	/** Wait for the response of a non-blocking command. */
	static final int RESPONSE_TIMEOUT = 10000;
	/** Wait for a packet while a blocking command holds the lock: the caller polls again. */
	static final int BLOCK_TIMEOUT = 100;

	private final Logger logger;
	/**
	 * Volatile, so a change made by one thread is seen by the other threads that read it.
	 */
	private volatile Command lockCmd;

	protected Connection(Logger logger) {
		this.logger = logger;
	}

	protected abstract InputStream getInputStream();

	protected abstract OutputStream getOutputStream();

	public final Command getLockCmd() {
		return lockCmd;
	}

	final void setLockCmd(Command command) {
		lockCmd = command;
	}

	final void release() {
		lockCmd = null;
	}

	/**
	 * Sends the packet and waits for its ACK. The data buffer is left as it was.
	 */
	public void sendPacket(AbecsBuffer data) throws IOException {
		// Read once into a local, so the check and the message name the same command even if
		// another thread releases the lock meanwhile.
		Command lock = lockCmd;
		if (lock != null) {
			throw new IllegalStateException(String.format("Connection is locked by %s", lock.getId()));
		}
		// The read position is restored in finally, so the caller can reuse the same buffer even
		// if readBytes throws.
		Buffer.State mark = data.mark();
		byte[] raw;
		try {
			raw = data.readBytes();
		} finally {
			data.reset(mark);
		}
		byte[] frame = frame(raw);
		// With MAX_TRIES of 3 the frame is written at most three times: the third NAK throws, and
		// any ACK returns.
		for (int attempt = 1; ; attempt++) {
			write(frame);
			int answer;
			do {
				// Bytes other than ACK or NAK are skipped, and each byte gets its own
				// CONTROL_TIMEOUT window.
				answer = readByte(CONTROL_TIMEOUT);
			} while (answer != ACK && answer != NAK);
			log("<", new byte[] { (byte) answer });
			if (answer == ACK) {
				return;
			}
			if (attempt == MAX_TRIES) {
				throw new IOException(String.format("Packet refused with NAK %d times", MAX_TRIES));
			}
		}
	}

	/**
	 * Reads one packet and returns its data. A bad CRC is answered with NAK and the packet read
	 * again.
	 */
	public AbecsBuffer readPacket() throws IOException {
		// While the lock is held, the first SYN is waited for only 100 ms, so a TimeoutException
		// tells the caller to poll again; otherwise the wait is 10 s.
		int timeout = (lockCmd != null) ? BLOCK_TIMEOUT : RESPONSE_TIMEOUT;
		for (int attempt = 1; ; attempt++) {
			while (readByte(timeout) != SYN) {
				// anything before SYN is dropped
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int b;
			while ((b = readByte(CONTROL_TIMEOUT)) != ETB) {
				// An escaped byte is restored by subtracting 0x20: DC3 followed by 0x36 gives
				// 0x16, a SYN.
				data.write(b == DC3 ? readByte(CONTROL_TIMEOUT) - 0x20 : b);
				// The size is checked after each byte, so a packet of exactly MAX_CAPACITY bytes
				// passes and one byte more throws.
				if (data.size() > AbecsBuffer.MAX_CAPACITY) {
					throw new ProtocolException("Packet longer than %d bytes", AbecsBuffer.MAX_CAPACITY);
				}
			}
			// Either CRC byte may be escaped, so each goes through readEscaped, and the high byte
			// comes first.
			int crc = (readEscaped() << 8) | readEscaped();
			byte[] raw = data.toByteArray();
			log("<", frame(raw));
			// crc() returns a signed short, so it is masked to 16 bits before it is compared with
			// the unsigned int read from the wire.
			if ((crc(raw) & 0xffff) == crc) {
				return new AbecsBuffer(raw, false);
			}
			write(new byte[] { NAK });
			if (attempt == MAX_TRIES) {
				throw new IOException(String.format("Bad CRC %d times", MAX_TRIES));
			}
			// The resent packet is waited for with CONTROL_TIMEOUT, whatever the lock state.
			timeout = CONTROL_TIMEOUT;
		}
	}

	/**
	 * Sends CAN, which ends a blocking command and its lock, and waits for the EOT; what the
	 * pinpad sent before it is dropped.
	 */
	public void sendCAN() throws IOException {
		// The lock is released before waiting for EOT, so a timeout there still leaves the
		// connection unlocked.
		write(new byte[] { CAN });
		release();
		// Each byte before the EOT is discarded without logging; a gap longer than CONTROL_TIMEOUT
		// between bytes throws TimeoutException.
		while (readByte(CONTROL_TIMEOUT) != EOT) {
			// a response that was on its way
		}
		log("<", new byte[] { EOT });
	}

	/**
	 * Drops whatever was received and not read.
	 */
	public void purge() throws IOException {
		InputStream in = getInputStream();
		int n = 0;
		// Reads only what available() reports, so it does not block; a -1 also ends the loop.
		while (in.available() > 0 && in.read() != -1) {
			n++;
		}
		if (n > 0 && logger != null) {
			logger.log(String.format("purged %d bytes", n));
		}
	}

	/**
	 * The CRC-16 of the data and ETB.
	 */
	public static short crc(byte[] raw) {
		// Empty data gives the CRC of ETB alone.
		return new CRC16(raw).update((byte) ETB);
	}

	/**
	 * SYN, the escaped data, ETB and the escaped CRC.
	 */
	public static byte[] frame(byte[] raw) {
		short crc = crc(raw);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(SYN);
		escape(out, raw);
		out.write(ETB);
		// Both CRC bytes are escaped too, since either of them may equal SYN, ETB or DC3.
		escape(out, new byte[] { (byte) (crc >> 8), (byte) crc });
		return out.toByteArray();
	}

	private static void escape(ByteArrayOutputStream out, byte[] raw) {
		for (byte b : raw) {
			// b is a signed byte, but all three control values are below 0x80, so the comparison
			// holds; for example, 0x17 goes out as 13 37.
			if (b == DC3 || b == SYN || b == ETB) {
				out.write(DC3);
				out.write(b + 0x20);
			} else {
				out.write(b);
			}
		}
	}

	private int readEscaped() throws IOException {
		int b = readByte(CONTROL_TIMEOUT);
		return b == DC3 ? readByte(CONTROL_TIMEOUT) - 0x20 : b;
	}

	/**
	 * One byte within the timeout. The stream is polled, as a serial port's read does not time
	 * out.
	 */
	private int readByte(int timeout) throws IOException {
		InputStream in = getInputStream();
		// The stream is polled every 5 ms and the deadline is checked before each sleep, so the
		// wait can overrun the timeout by about one sleep.
		long deadline = System.currentTimeMillis() + timeout;
		while (in.available() == 0) {
			if (System.currentTimeMillis() >= deadline) {
				throw new TimeoutException("Nothing received in %d ms", timeout);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// The interrupt flag is set again before throwing, so callers further up the
				// thread still see it.
				Thread.currentThread().interrupt();
				throw new TimeoutException(e);
			}
		}
		int b = in.read();
		// available() reported a byte, so -1 here means the stream has ended.
		if (b == -1) {
			throw new IOException("Connection closed");
		}
		return b;
	}

	private void write(byte[] bytes) throws IOException {
		OutputStream out = getOutputStream();
		out.write(bytes);
		out.flush();
		log(">", bytes);
	}

	/**
	 * Printable bytes as they are, the others as <hex>.
	 */
	private void log(String direction, byte[] bytes) {
		if (logger == null) {
			return;
		}
		StringBuilder sb = new StringBuilder(direction).append(' ');
		for (byte b : bytes) {
			// Bytes 0x20 to 0x7e print as characters; a control byte such as SYN shows as <16>.
			if (b >= 0x20 && b < 0x7f) {
				sb.append((char) b);
			} else {
				sb.append(String.format("<%02X>", b & 0xff));
			}
		}
		logger.log(sb.toString());
	}
}
