/*
 * Lets callers catch SAT refusals apart from other framework errors while keeping the same message
 * format.
 */
package br.com.tellevia.framework.mobile.exception;

/** A call that the SAT refused, with the SAT's return code. */
public class TelleviaSatException extends TelleviaException {

	public TelleviaSatException(int codigo, String mensagem) {
		super(codigo, mensagem);
	}
}
