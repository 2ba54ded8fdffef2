/*
 * Immutable record of a failure: the request id, a numeric code and a text cause, each fixed in
 * the constructor and returned as given.
 */
package br.com.alvonia.easylayer.printer;

/** A failed print request, as Printer.Listener.onPrinterError receives it. */
public class PrinterError {
    private final int id;
    private final int code;
    private final String cause;

    public PrinterError(int id, int code, String cause) {
        this.id = id;
        this.code = code;
        this.cause = cause;
    }

    /** The id that the print call returned. */
    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getCause() {
        return cause;
    }
}
