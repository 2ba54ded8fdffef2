/*
 * Builds the EX10 CLRDATA: the ID, then writeN fields for option, color and text size at width 1
 * and for duration and message id at width 3, then a set of 16-wide display lines chosen by
 * option.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.AbecsBuffer;
import br.com.alvonia.gpinpad.api.lite.abecs.Command;

public class EX10 extends Command {

    private static final String ID = "EX10";

    private final AbecsBuffer clrdata = new AbecsBuffer();


    public EX10(String option, String color, String text_size, String duration, String message_id, String lin0, String lin1, String lin2, String lin3, String lin4) {

        super(ID, false);

        clrdata.writeA(4, ID);
        clrdata.writeN(1, option);
        clrdata.writeN(1, color);
        clrdata.writeN(1, text_size);
        clrdata.writeN(3, duration);
        clrdata.writeN(3, message_id);

        // Option "2" adds only lin0 and "0" adds all five lines; any other option adds none, so
        // the lines are ignored.
        if("2".equals(option)){
            clrdata.writeS(16, lin0);
        }else if("0".equals(option)){
            clrdata.writeS(16, lin0);
            clrdata.writeS(16, lin1);
            clrdata.writeS(16, lin2);
            clrdata.writeS(16, lin3);
            clrdata.writeS(16, lin4);
        }

    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { EX10_MSG: \"%s\" }", super.toString(), clrdata);
    }

}
