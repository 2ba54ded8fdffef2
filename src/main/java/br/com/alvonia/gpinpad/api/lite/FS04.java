/*
 * Builds FS04 from the ID followed by the raw file-name bytes, with no length field;
 * FileSystemUpgrade sends it once, after all files, with a fixed name.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.AbecsBuffer;
import br.com.alvonia.gpinpad.api.lite.abecs.Command;

public final class FS04 extends Command {

    private static final String ID = "FS04";

    private final AbecsBuffer clrdata = new AbecsBuffer();

    public FS04(byte[] filename) {
        super(ID, false);
        clrdata.writeA(4, ID);
        clrdata.write(filename);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { FS04_MSG: \"%s\" }", super.toString(), clrdata);
    }

}
