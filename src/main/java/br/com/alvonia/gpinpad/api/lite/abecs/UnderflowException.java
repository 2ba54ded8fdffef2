/*
 * An unchecked exception for underflow, with the same message rule as TimeoutException:
 * String.format is used only when arguments are supplied. A cause can be attached with or without
 * a message.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

public class UnderflowException extends RuntimeException {

	public UnderflowException() {
		super();
	}

	public UnderflowException(String message, Object... args) {
		super(args.length == 0 ? message : String.format(message, args));
	}

	public UnderflowException(Throwable cause) {
		super(cause);
	}

	public UnderflowException(Throwable cause, String message, Object... args) {
		super(args.length == 0 ? message : String.format(message, args), cause);
	}
}
