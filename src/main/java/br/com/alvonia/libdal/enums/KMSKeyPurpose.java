package br.com.alvonia.libdal.enums;

/**
 * Lists key purposes without numeric codes; only name() and ordinal() distinguish them.
 */
public enum KMSKeyPurpose {

    PIN,

    DATA,

    KEK,

    SRED,

    AUTH
}
