/*
 * Ranks three print densities from LOW at 1 to High at 3 through getValue.
 */
package br.com.alvonia.libdal.enums;

public enum PrintDensity {
    LOW(1),
    Medium(2),
    High(3);

    private int density ;
    PrintDensity(int density) { this.density = density; }
    public int getValue() {
        return density;
    }

}
