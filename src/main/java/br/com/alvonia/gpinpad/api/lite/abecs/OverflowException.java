/*
 * Unchecked error for data that exceeds the room in a buffer, field or packet, with an optionally
 * formatted message.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

/**
 * A write that does not fit: the buffer, the field or the packet has no room for the data.
 */
public class OverflowException extends RuntimeException {

	/**
	 * The message is formatted only when arguments are given, so a bare message is kept as is.
	 */
	public OverflowException(String message, Object... args) {
		// With no arguments, a message containing a literal % never reaches String.format, which
		// would take it as a format specifier.
		super(args.length == 0 ? message : String.format(message, args));
	}

	public OverflowException(Throwable cause, String message, Object... args) {
		super(args.length == 0 ? message : String.format(message, args), cause);
	}
}
