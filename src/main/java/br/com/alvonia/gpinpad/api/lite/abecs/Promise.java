package br.com.alvonia.gpinpad.api.lite.abecs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The outcome of a queued operation: resolved with a value, or rejected with a reason (an ERR
 * response, a throwable, or null when CAN or close ended it). Callbacks run on the executor given
 * at creation.
 */
public final class Promise {

	public interface Body {
		void run(Controller controller);
	}

	public interface Callback {
		void call(Object value);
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

	private final Executor executor;
	private final List<Runnable> callbacks = new ArrayList<>();
	private boolean settled, resolved;
	private Object value;

	/**
	 * The body runs at once. If it throws, the promise is rejected with that throwable.
	 */
	public Promise(Executor executor, Body body) {
		this.executor = executor;
		try {
			body.run(new Controller());
		} catch (RuntimeException e) {
			settle(false, e);
		}
	}

	private void settle(boolean ok, Object result) {
		List<Runnable> pending;
		synchronized (this) {
			if (settled) {
				return;
			}
			settled = true;
			resolved = ok;
			value = result;
			notifyAll();
			pending = new ArrayList<>(callbacks);
			callbacks.clear();
		}
		for (Runnable callback : pending) {
			executor.execute(callback);
		}
	}

	/**
	 * Once settled, calls onResolved with the value or onRejected with the reason (either may be
	 * null) on the executor.
	 */
	public Promise then(Callback onResolved, Callback onRejected) {
		Runnable callback = () -> {
			Callback c = resolved ? onResolved : onRejected;
			if (c != null) {
				c.call(value);
			}
		};
		synchronized (this) {
			if (!settled) {
				callbacks.add(callback);
				return this;
			}
		}
		executor.execute(callback);
		return this;
	}

	/**
	 * Waits up to the timeout for the promise to settle and returns its value.
	 */
	public synchronized Object await(long timeoutMillis)
			throws InterruptedException, Rejected, TimeoutException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (!settled) {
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
