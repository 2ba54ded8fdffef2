/*
 * Scan modes offered to callers; Scanner.getMode maps each one to the decoder's DecodeMode of the
 * same name.
 */
package br.com.alvonia.easylayer.codescanner;

public enum ScanMode {
    MODE_DEFAULT,
    MODE_SINGLE_SCAN_CODE,
    MODE_CONTINUE_SCAN_CODE
}
