package br.com.alvonia.libdal.enums;

/**
 * Contactless read card results and card types
 */

public class CLReadCardType {
    public final static byte READ_FAILD = 0x01;
    public final static byte READ_CANCEL = 0x04;
    public final static byte READ_TIMEOUT = 0x03;
    public final static byte ICCARD_DETECTED = 0x07;
    public final static byte MULTI_DETECTED = 0x27;//multi cards found in MIFARE request
    /**
     * A cast to byte stores 0x91 as -111, and likewise 0x90 as -112 and 0x93 as -109. Compare them
     * as bytes, or mask ints with 0xFF first.
     */
    public final static byte OPEN_FAIL = (byte)0x91;//read module not open
    public final static byte RESET_FAIL = (byte)0x92;//reset card fail
    public final static byte NOSUPPORT = (byte)0x90;//not supported card system

    public final static byte M1_S50 = 0x37;//M1-S50 card
    public final static byte M1_S70 = 0x47;//M1-S70 card
    public final static byte UL_NTAG203 = 0x57;//UltraLight card

    public static final byte SEND_APDU_FAIL = (byte)0x93;//send apdu fail


    //DESFire -121(0x87)
    public final static byte DESFIRE = (byte)0x87;
}
