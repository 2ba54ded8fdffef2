package br.com.alvonia.libdal.enums;

/**
 * Names the device modules (card readers, PIN entry and printer) without numeric codes.
 */
public enum Module {
    MAG,
    ICC,
    PICC,
    PED,
    PRINTER,
}
