/*
 * A one-shot result holder. The constructor runs the body with a Controller, whose resolve and
 * reject both go through the synchronized settle(). await() blocks on the same monitor until
 * settle's notifyAll wakes it. The body may hand the Controller to another thread and settle
 * later. Once settled the state never changes, so every later await returns or throws the same
 * outcome.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.util.concurrent.Executor;

/**
 * The outcome of a queued operation: resolved with a value, or rejected with a reason (an ERR
 * response, a throwable, or null when CAN or close ended it).
 */
public final class Promise {

	public interface Body {
		void run(Controller controller);
	}

	/**
	 * Settles the promise. Only the first call counts.
	 */
	public final class Controller {

		public void resolve(Object value) {
			settle(true, value);
		}

		public void reject(Object reason) {
			settle(false, reason);
		}
	}

	/**
	 * Thrown by await() for a rejected promise.
	 */
	public static final class Rejected extends Exception {

		private final transient Object reason;

		Rejected(Object reason) {
			super(String.valueOf(reason), reason instanceof Throwable ? (Throwable) reason : null);
			this.reason = reason;
		}

		public Object getReason() {
			return reason;
		}
	}

	/**
	 * Written only in synchronized settle and read only in synchronized await, so the object's
	 * monitor guards them.
	 */
	private boolean settled, resolved;
	private Object value;

	/**
	 * The body runs at once. If it throws, the promise is rejected with that throwable. The
	 * executor the callers give is not used: the outcome is read with await().
	 */
	public Promise(Executor executor, Body body) {
		try {
			body.run(new Controller());
		} catch (RuntimeException e) {
			// Only RuntimeException is caught here; an Error passes through to the caller of the
			// constructor.
			settle(false, e);
		}
	}

	private synchronized void settle(boolean ok, Object result) {
		// Later calls return here, so, for example, a resolve after a reject is ignored.
		if (settled) {
			return;
		}
		settled = true;
		resolved = ok;
		value = result;
		notifyAll();
	}

	/**
	 * Waits up to the timeout for the promise to settle and returns its value.
	 */
	public synchronized Object await(long timeoutMillis)
			throws InterruptedException, Rejected, TimeoutException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (!settled) {
			// wait(left) can wake early or spuriously, so the remaining time is recomputed on each
			// turn; a timeout of 0 throws at once unless the promise is already settled.
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				throw new TimeoutException("Not settled in %d ms", timeoutMillis);
			}
			wait(left);
		}
		if (!resolved) {
			throw new Rejected(value);
		}
		return value;
	}
}
