/*
 * Builds a DSP command whose data is written directly, not through AbecsBuilder: the command id, a
 * length field of 32, and a 32-character message field.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

public final class DSP extends Command {

    private static final String ID = "DSP";

    private final String message;
    private final AbecsBuffer clrdata;

    public DSP(String message) {
        super(ID, false);
        // A null message is sent as an empty one, and getMessage then returns the empty string.
        if (message == null) {
            message = "";
        }
        this.clrdata = new AbecsBuffer();
        clrdata.writeA(3, ID);
        // Declares 32 as the size of the message field written next.
        clrdata.writeN(3, 32L);
        clrdata.writeS(32, message);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format(
                "%s { DSP_MSG: \"%s\" }",
                super.toString(),
                getMessage()
        );
    }

}
