/*
 * DEFAULT prints without turning.
 */
package br.com.alvonia.easylayer.printer;

/** INVERTED prints everything turned 180 degrees, for paper that comes out upside down. */
public enum OrientationType {
    DEFAULT,
    INVERTED
}
