/*
 * Shared by PrintConfig (default CENTER), TextFormat (default LEFT) and TableFormat (headers
 * CENTER, rows LEFT).
 */
package br.com.alvonia.easylayer.printer;

/** Where a text, image or table column sits across the paper. */
public enum Alignment {
    LEFT,
    CENTER,
    RIGHT
}
