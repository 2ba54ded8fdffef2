/*
 * Builds MF02: the ID, option as a width-4 writeN field, text_size as a width-1 writeA field, then
 * init_str at its own length.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.AbecsBuffer;
import br.com.alvonia.gpinpad.api.lite.abecs.Command;

public class MF02 extends Command {

    private static final String ID = "MF02";

    private final AbecsBuffer clrdata = new AbecsBuffer();


    public MF02(int option, String text_size, String init_str) {

        super(ID, false);

        clrdata.writeA(4, ID);
        clrdata.writeN(4, option);
        clrdata.writeA(1, text_size);
        // The width is taken from init_str itself, so it is written whole with no length field; a
        // null init_str throws here.
        clrdata.writeA(init_str.length(), init_str);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { MF02_MSG: \"%s\" }", super.toString(), clrdata);
    }

}
