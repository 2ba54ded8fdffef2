/*
 * Builds a DMF command carrying one SPE_MFNAME parameter per file name, in the order given. Names
 * are collected until the command data is first built, after which no more can be added.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.util.LinkedHashSet;
import java.util.Set;

public final class DMF extends Command {

    private static final String ID = "DMF";

    /**
     * Kept next to the builder to reject duplicate names and to print them in order.
     */
    private final Set<String> mfnameSet;
    private final AbecsBuilder builder;
    private AbecsBuffer clrData;

    public DMF(String mfname) {
        super(ID, false);
        if (mfname == null || mfname.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty mfname");
        }
        builder = new AbecsBuilder(ID);
        mfnameSet = new LinkedHashSet<>();
        builder.addParameter(new SPE_MFNAME(mfname));
        mfnameSet.add(mfname);
    }

    /**
     * Throws once getCLRDATA has built the data, and on an empty or repeated name; for example,
     * new DMF("a").addFile("a") throws.
     */
    public DMF addFile(String mfname) throws IllegalStateException, IllegalArgumentException {
        if (clrData != null) {
            throw new IllegalStateException("Command already built");
        }
        if (mfname == null || mfname.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty mfname");
        }
        if (mfnameSet.contains(mfname)) {
            throw new IllegalArgumentException("File already added: " + mfname);
        }
        builder.addParameter(new SPE_MFNAME(mfname));
        mfnameSet.add(mfname);
        return this;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        // Built on first use and cached. Its being non-null is what blocks further addFile calls.
        if (clrData == null) {
            clrData = builder.build();
        }
        return clrData;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString())
                .append(" { ");
        // Names a and b print as { SPE_MFNAME: "a", SPE_MFNAME: "b" } after the base text.
        int i = 0;
        for (String mfname : mfnameSet) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append("SPE_MFNAME: \"")
                    .append(mfname)
                    .append("\"");
            ++i;
        }
        return builder.append(" }").toString();
    }

}
