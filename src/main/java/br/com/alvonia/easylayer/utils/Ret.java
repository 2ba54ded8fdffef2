/*
 * Holds the error messages that the print queue compares against to tell out-of-paper and
 * not-ready failures from the others.
 */
package br.com.alvonia.easylayer.utils;

/**
 * Printer failures that the print queue tells apart, as its error message gives them: the device's
 * error code, 1 being out of paper and 7 busy, as the printer's states number them.
 */
public final class Ret {
    public static final String PRNTR_OUT_OF_PAPER = "Erro durante a impressão: 1";
    public static final String PRNTR_NOT_READY = "Erro durante a impressão: 7";

    private Ret() {
    }
}
