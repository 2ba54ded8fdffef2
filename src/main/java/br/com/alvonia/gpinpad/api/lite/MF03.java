/*
 * Builds MF03: the ID, option as a width-4 writeN field, the raw char_map bytes, then init_str at
 * its own length.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.AbecsBuffer;
import br.com.alvonia.gpinpad.api.lite.abecs.Command;

public class MF03 extends Command {

    private static final String ID = "MF03";

    private final AbecsBuffer clrdata = new AbecsBuffer();


    public MF03(int option, byte[] char_map, String init_str) {

        super(ID, false);

        clrdata.writeA(4, ID);
        clrdata.writeN(4, option);
        // char_map carries no length field, and init_str follows it directly, also without one.
        clrdata.write(char_map);
        clrdata.writeA(init_str.length(), init_str);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { MF03_MSG: \"%s\" }", super.toString(), clrdata);
    }

}
