/*
 * Maps the clear-storage and clear-cache actions to the codes 0 and 1.
 */
package br.com.alvonia.libdal.enums;

public enum STORAGE_AND_CACHE_OPTION {
    CLEAR_STORAGE(0),
    CLEAR_CACHE(1);

    private int value;

    STORAGE_AND_CACHE_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
