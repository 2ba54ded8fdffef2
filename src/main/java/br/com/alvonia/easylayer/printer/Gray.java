/*
 * Three darkness levels, in order from lightest to darkest.
 */
package br.com.alvonia.easylayer.printer;

/** Print darkness. */
public enum Gray {
    LOW,
    MEDIUM,
    HIGH
}
