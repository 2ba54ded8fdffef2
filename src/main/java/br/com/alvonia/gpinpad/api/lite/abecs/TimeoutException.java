/*
 * A checked IOException for timeouts. Its message goes through String.format only when arguments
 * are given, so a message with a stray % and no arguments is kept as it is.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;

public class TimeoutException extends IOException {
	public TimeoutException() {
	}

	public TimeoutException(Throwable cause) {
		super(cause);
	}

	public TimeoutException(String message, Object... args) {
		super(args.length == 0 ? message : String.format(message, args));
	}
}
