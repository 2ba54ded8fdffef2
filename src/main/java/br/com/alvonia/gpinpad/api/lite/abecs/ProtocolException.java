/*
 * Unchecked error for data that breaks the ABECS rules, with an optionally formatted message or a
 * wrapped cause.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

/**
 * Data that breaks the ABECS rules: a field out of its range, a malformed packet or an unexpected
 * response. Unchecked, as the field codecs and parameter constructors throw it undeclared.
 */
public class ProtocolException extends RuntimeException {

	/**
	 * The message is formatted only when arguments are given, so a bare message is kept as is.
	 */
	public ProtocolException(String message, Object... args) {
		// String.format is skipped when there are no arguments, so a message holding a literal %
		// cannot throw IllegalFormatException.
		super(args.length == 0 ? message : String.format(message, args));
	}

	public ProtocolException(Throwable cause) {
		super(cause);
	}
}
