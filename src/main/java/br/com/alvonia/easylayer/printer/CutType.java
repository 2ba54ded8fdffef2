/*
 * Two kinds of cut, carried as the configuration of a CUT print request.
 */
package br.com.alvonia.easylayer.printer;

public enum CutType {
    PAPER_FULL_CUT,
    PAPER_PARTIAL_CUT
}
