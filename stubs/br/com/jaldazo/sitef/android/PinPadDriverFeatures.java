// Stand-in for the SiTef client's driver features (the host that loads the drivers, not served):
// plain, it keeps what the driver reports.
package br.com.jaldazo.sitef.android;

public class PinPadDriverFeatures {
    public final AbecsSupportLevel abecsSupportLevel;
    /** The second value the drivers report; the host gives it its meaning. */
    public final boolean flag;

    public PinPadDriverFeatures(AbecsSupportLevel abecsSupportLevel, boolean flag) {
        this.abecsSupportLevel = abecsSupportLevel;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return abecsSupportLevel + " " + flag;
    }
}
