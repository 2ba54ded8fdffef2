/*
 * Each constant carries a fixed Portuguese description, set once by its constructor.
 */
package br.com.alvonia.easylayer.printer;

/** Printer failures that Printer reports with their own description. */
public enum PrinterErrorCode {
    PRINTER_OUT_OF_PAPER("Impressora sem papel"),
    PRINTER_NOT_READY("Impressora não está pronta");

    private final String description;

    PrinterErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
