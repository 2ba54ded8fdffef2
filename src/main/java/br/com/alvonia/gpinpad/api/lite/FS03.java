/*
 * Builds FS03 with a leading 0x00 byte, the ID ")FS03" and the hash bytes.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.AbecsBuffer;
import br.com.alvonia.gpinpad.api.lite.abecs.Command;

public final class FS03 extends Command {

    private static final String ID = ")FS03";

    private final AbecsBuffer clrdata = new AbecsBuffer();

    public FS03(byte[] hash) {
        super(ID, false);
        // With the 32-byte SHA-256 from FileSystemUpgrade, the 0x00 and ')' bytes form the same
        // two-byte length prefix as FS02 mode "1": 4 + 32 + 5 = 41.
        clrdata.write((byte) 0x00);
        clrdata.writeA(5, ID);
        clrdata.write(hash);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { FS03_MSG: \"%s\" }", super.toString(), clrdata);
    }

}
