// Stand-in for the SiTef client's control characters (the host that loads the drivers, not
// served): plain, the ASCII values the drivers use.
package br.com.jaldazo.sitef.android;

public final class Ascii {
    public static final byte ETX = 0x03;
    public static final byte EOT = 0x04;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;
    public static final byte SYN = 0x16;
}
