// Stand-in for the Topwise LED service (a device, not served): a plain device with four LEDs. It
// keeps which are lit, so a run can read them.
package com.topwise.cloudpos.service;

import com.topwise.cloudpos.aidl.led.AidlLed;

import java.util.ArrayList;
import java.util.List;

public class Led extends AidlLed.Stub {
    /** The LEDs in the order of the mask's characters. */
    private static final String[] COLOURS = {"blue", "green", "yellow", "red"};

    private String mask = "0000";

    /** The LEDs lit now, by colour. */
    public List<String> lit() {
        List<String> lit = new ArrayList<>();
        for (int i = 0; i < COLOURS.length; i++) if (mask.charAt(i) == '1') lit.add(COLOURS[i]);
        return lit;
    }

    /** Lights the LEDs whose character is 1 and puts out the others; false for a malformed mask. */
    @Override
    public boolean setAllLed(String mask) {
        if (mask == null || !mask.matches("[01]{4}")) return false;
        this.mask = mask;
        return true;
    }
}
