// Stand-in for the Topwise print template's text unit (a device service, not served): plain, the
// constructors its callers use.
package com.topwise.cloudpos.aidl.printer;

public class TextUnit {
    final String text;
    /** Font size in steps of the printer's normal font (1). */
    final int size;

    public TextUnit(String text) {
        this(text, 1);
    }

    public TextUnit(String text, int size) {
        this.text = text;
        this.size = size;
    }
}
