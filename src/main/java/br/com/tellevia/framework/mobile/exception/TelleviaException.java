/*
 * Unchecked, so callers need not declare it; the code survives only in the message text, so (-7,
 * "x") gives "[-7] x".
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * An error of the framework with its code (a SAT return code, or -7 and -8 for the link and a
 * blocked client); the message starts with the code in brackets.
 */
public class TelleviaException extends RuntimeException {

	public TelleviaException(int codigo, String mensagem) {
		super("[" + codigo + "] " + mensagem);
	}
}
