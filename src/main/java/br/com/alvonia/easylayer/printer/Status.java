/*
 * Printer states, from working through warnings to failures.
 */
package br.com.alvonia.easylayer.printer;

public enum Status {
    OK,
    PAPER_RUNNING_OUT,
    OUT_OF_PAPER,
    OVERHEAT,
    UNKNOWN_ERROR
}
