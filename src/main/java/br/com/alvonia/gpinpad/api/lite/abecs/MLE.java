/*
 * Builds an MLE command with no parameters, its data built once at construction. MLI.sendFile
 * sends it as the last step of a file load.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

public final class MLE extends Command {

    static final String ID = "MLE";

    private final AbecsBuffer clrdata;

    public MLE() {
        super(ID, false);
        clrdata = new AbecsBuilder(ID).build();
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

}
