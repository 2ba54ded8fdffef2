/*
 * Builds a DSI command holding a single SPE_MFNAME parameter. The data is built once in the
 * constructor, and a null or empty name is rejected.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

public final class DSI extends Command {

    private static final String ID = "DSI";

    private final SPE_MFNAME mfname;
    private final AbecsBuffer clrdata;

    public DSI(String mfname) {
        super(ID, false);
        if (mfname == null || mfname.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty mfname");
        }
        this.mfname = new SPE_MFNAME(mfname);
        clrdata = new AbecsBuilder(ID)
                .addParameter(this.mfname)
                .build();
    }

    /**
     * Returns the name as SPE_MFNAME renders it through toString.
     */
    public String getMfname() {
        return mfname.toString();
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format(
                "%s { SPE_MFNAME: \"%s\" }",
                super.toString(),
                mfname
        );
    }

}
