/*
 * Holds a single option constant whose code from getValue is 0.
 */
package br.com.alvonia.libdal.enums;

public enum PRINT_DENSITY_OPTION {
    PRINT_DENSITY(0);

    private int value;

    PRINT_DENSITY_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
