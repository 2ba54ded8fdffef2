/*
 * Builds FS01, which FileSystemUpgrade sends first for each file: the ID, a width-1 mode, a
 * width-4 size field holding the chunk count there, such as "0003", and the file name.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.AbecsBuffer;
import br.com.alvonia.gpinpad.api.lite.abecs.Command;

public final class FS01 extends Command {

    private static final String ID = "FS01";

    private final AbecsBuffer clrdata = new AbecsBuffer();

    public FS01(String  mode, String size, String filename) {
        super(ID, false);
        clrdata.writeA(4, ID);
        clrdata.writeN(1, mode);
        clrdata.writeN(4, size);
        // The name bytes use the platform default charset and carry no length field.
        clrdata.write(filename.getBytes());
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { FS01_MSG: \"%s\" }", super.toString(), clrdata);
    }

}
