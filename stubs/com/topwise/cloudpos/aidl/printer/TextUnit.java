// Stand-in for the Topwise print template's text item (a device service, not served): plain, the
// constructor its callers use.
package com.topwise.cloudpos.aidl.printer;

public class TextUnit {
    private final String text;

    public TextUnit(String text) {
        this.text = text;
    }
}
