/*
 * Checked and carrying only a message, so callers must catch or declare it.
 */
package br.com.alvonia.easylayer.printer;

/** The device printer service failed. */
public class PrinterException extends Exception {
    public PrinterException(String message) {
        super(message);
    }
}
