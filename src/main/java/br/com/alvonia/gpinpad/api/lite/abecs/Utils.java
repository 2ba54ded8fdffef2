/*
 * Small helpers shared by the codecs and the connection thread: byte-range checks, unsigned
 * BigInteger conversion, string trimming, hex coding, a task queue drained by a single thread, and
 * a lazily built value. TaskQueue and Lazy keep state guarded by a monitor; the other helpers are
 * static and keep no state.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;

/**
 * Helpers of the ABECS codecs and of the connection thread.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * An inclusive range of unsigned byte values, e.g. 0x30..0x39 for the digits.
	 */
	public static final class UByteRange {
		public final int min, max;

		public UByteRange(int value) {
			this(value, value);
		}

		public UByteRange(int min, int max) {
			// Both ends must be unsigned byte values and min may not exceed max; UByteRange(0x30)
			// accepts only the character '0'.
			if (min < 0 || max > 0xff || min > max) {
				throw new IllegalArgumentException(String.format("Invalid range: 0x%02x..0x%02x", min, max));
			}
			this.min = min;
			this.max = max;
		}

		public boolean contains(int value) {
			return value >= min && value <= max;
		}
	}

	/**
	 * Index of the first byte that falls in none of the ranges, or -1 when all of them fit.
	 */
	public static int getInvalidIndex(byte[] data, UByteRange... ranges) {
		// An empty array returns -1; with no ranges given, any non-empty array returns 0.
		for (int i = 0; i < data.length; i++) {
			boolean valid = false;
			for (UByteRange range : ranges) {
				// Masked to 0..255, so the byte 0xE9 compares as 233, not -23.
				if (range.contains(data[i] & 0xff)) {
					valid = true;
					break;
				}
			}
			if (!valid) {
				return i;
			}
		}
		return -1;
	}

	public static boolean equalsAny(Object value, Object[] candidates) {
		for (Object candidate : candidates) {
			// Objects.equals makes a null value equal only to a null candidate.
			if (Objects.equals(value, candidate)) {
				return true;
			}
		}
		return false;
	}

	public static String repeat(char c, int count) {
		// A negative count throws NegativeArraySizeException; zero gives an empty string.
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	/**
	 * The value kept within min..max.
	 */
	public static <T extends Comparable<T>> T truncate(T value, T min, T max) {
		// min is checked first, so when min exceeds max a value below min still returns min.
		if (value.compareTo(min) < 0) {
			return min;
		}
		return value.compareTo(max) > 0 ? max : value;
	}

	/**
	 * A negative value read as two's complement is taken as the unsigned number with the same
	 * bits: -1 in 16 bits gives 65535.
	 */
	public static BigInteger toUnsigned(BigInteger value, int bits) {
		// For example, -128 in 8 bits becomes 128; a value below minus 2 to the power of bits
		// stays negative.
		return value.signum() < 0 ? value.add(BigInteger.ONE.shiftLeft(bits)) : value;
	}

	/**
	 * Big-endian bytes of the value with no sign byte, for a field of the given bits. A negative
	 * value is written with the bits of its two's complement, so (short) 0x804D keeps 80 4D. A
	 * value that does not fit throws.
	 */
	public static byte[] toUnsignedByteArray(BigInteger value, int bits) {
		BigInteger unsigned = toUnsigned(value, bits);
		// A value still negative after toUnsigned, or wider than bits, throws; for example, 256 in
		// 8 bits has a bitLength of 9.
		if (unsigned.signum() < 0 || unsigned.bitLength() > bits) {
			throw new IllegalArgumentException(String.format("%s does not fit in %d bits", value, bits));
		}
		byte[] raw = unsigned.toByteArray();
		// toByteArray adds a zero byte in front when the top bit is set
		return (raw.length > 1 && raw[0] == 0) ? Arrays.copyOfRange(raw, 1, raw.length) : raw;
	}

	public static final class StringUtils {

		private StringUtils() {
		}

		/**
		 * Drops the trailing spaces (a field's padding).
		 */
		public static String rtrim(String text) {
			int end = text.length();
			// Only spaces are dropped; tabs and other whitespace stay.
			while (end > 0 && text.charAt(end - 1) == ' ') {
				end--;
			}
			return text.substring(0, end);
		}

		/**
		 * Drops the leading characters equal to c.
		 */
		public static String ltrim(String text, Character c) {
			int start = 0;
			// c is unboxed on every comparison, so a null c throws NullPointerException when the
			// text is not empty.
			while (start < text.length() && text.charAt(start) == c) {
				start++;
			}
			return text.substring(start);
		}
	}

	public static final class Hex {

		private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

		private Hex() {
		}

		public static String toHex(byte[] data) {
			return toHex(data, 0, data.length, "");
		}

		/**
		 * Two upper-case digits a byte, the separator between bytes.
		 */
		public static String toHex(byte[] data, int offset, int count, String separator) {
			StringBuilder sb = new StringBuilder();
			for (int i = offset; i < offset + count; i++) {
				if (i > offset) {
					sb.append(separator);
				}
				// Each nibble is masked after the shift, so a negative byte such as 0xE9 gives E
				// and 9 rather than sign bits.
				sb.append(DIGITS[(data[i] >> 4) & 0xf]).append(DIGITS[data[i] & 0xf]);
			}
			return sb.toString();
		}

		/**
		 * Either case is read. An odd length or a character that is no hex digit throws.
		 */
		public static byte[] fromHex(String hex) {
			if (hex.length() % 2 != 0) {
				throw new IllegalArgumentException("Odd hex length: " + hex.length());
			}
			byte[] raw = new byte[hex.length() / 2];
			for (int i = 0; i < raw.length; i++) {
				// Character.digit returns -1 for a character that is not a hex digit; the message
				// reports the high character's index when both are bad.
				int hi = Character.digit(hex.charAt(2 * i), 16);
				int lo = Character.digit(hex.charAt(2 * i + 1), 16);
				if (hi < 0 || lo < 0) {
					throw new IllegalArgumentException("Invalid hex at index " + (hi < 0 ? 2 * i : 2 * i + 1));
				}
				raw[i] = (byte) ((hi << 4) | lo);
			}
			return raw;
		}
	}

	/**
	 * Tasks run one at a time, in order, on the thread that calls start(). After stop() the queue
	 * still runs the tasks it holds, so their promises settle, and then start() returns. A task
	 * given to a queue that has ended runs at once, on the caller's thread, and settles too.
	 */
	public static class TaskQueue {

		/**
		 * The deque also serves as the lock and the wait/notify monitor; the three flags are read
		 * and written only while holding it.
		 */
		private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
		private boolean running, stopped, ended;

		public final void invokeLater(Runnable task) {
			synchronized (tasks) {
				// Once the queue has ended no loop would run the task, so it runs here instead,
				// outside the lock.
				if (!ended) {
					tasks.add(task);
					tasks.notifyAll();
					return;
				}
			}
			runTask(task);
		}

		public final void start() {
			synchronized (tasks) {
				// A second start call, or one made after the queue has ended, returns at once, so
				// only one thread ever drains the queue.
				if (running || ended) {
					return;
				}
				running = true;
			}
			boolean interrupted = false;
			while (true) {
				Runnable task;
				synchronized (tasks) {
					try {
						// Waits while the queue is empty and not stopped; after stop() the
						// remaining tasks are still taken one by one.
						while (tasks.isEmpty() && !stopped) {
							tasks.wait();
						}
					} catch (InterruptedException e) {
						interrupted = true;
					}
					// An interrupt drops the pending tasks without running them; after stop() the
					// loop ends only once the queue is empty.
					if (interrupted || tasks.isEmpty()) {
						ended = true;
						tasks.clear();
						break;
					}
					task = tasks.poll();
				}
				// Runs outside the lock, so a task can call invokeLater without blocking on it.
				runTask(task);
			}
			if (interrupted) {
				onStop();
			}
		}

		/**
		 * A queue that never started runs what it holds here.
		 */
		public final void stop() {
			synchronized (tasks) {
				if (stopped) {
					return;
				}
				stopped = true;
				tasks.notifyAll();
				// A running start loop drains what is left; otherwise this thread marks the queue
				// ended and drains it, and tasks added after that run on their caller's thread.
				if (running) {
					return;
				}
				ended = true;
			}
			Runnable task;
			while ((task = pollTask()) != null) {
				runTask(task);
			}
		}

		private Runnable pollTask() {
			synchronized (tasks) {
				return tasks.poll();
			}
		}

		private static void runTask(Runnable task) {
			try {
				// Only RuntimeException is swallowed; an Error still propagates out of the loop.
				task.run();
			} catch (RuntimeException e) {
				// a failing task does not end the queue
			}
		}

		/**
		 * Runs when the queue ends without stop(): its thread was interrupted. Those who call
		 * stop() have closed what they had open.
		 */
		protected void onStop() {
		}
	}

	/**
	 * A value made on first use. init() runs once, even when it gives null; a call made from
	 * inside init() gets null.
	 */
	public abstract static class Lazy<T> {

		private boolean initialized;
		private T value;

		protected abstract T init();

		public final synchronized T get() {
			// initialized is set before init runs, so an exception thrown by init leaves the value
			// marked as initialized and null.
			if (!initialized) {
				initialized = true;
				value = init();
			}
			return value;
		}
	}
}
