// Stand-in for the SiTef client's ABECS support levels (the host that loads the drivers, not
// served): plain, the level the drivers name.
package br.com.jaldazo.sitef.android;

public enum AbecsSupportLevel {
    ABECS_SUPPORT_2_ENCRYPTED
}
