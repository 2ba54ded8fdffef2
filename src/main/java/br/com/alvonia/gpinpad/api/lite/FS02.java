package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.AbecsBuffer;
import br.com.alvonia.gpinpad.api.lite.abecs.Command;

public final class FS02 extends Command {

    private static final String ID = "FS02";


    private final AbecsBuffer clrdata = new AbecsBuffer();

    public FS02(String mode, String size, byte[] chunk) {

        super(ID, false);

        int dataSize = chunk.length;

        // Only mode "1" writes a two-byte prefix before the ID: high byte first, the length of
        // what follows it (the ID, the 4-digit size and the chunk) plus 5, as in FS03's 0x00 ')'
        // (41) before its 36 bytes. A 1500-byte chunk gets 0x05 0xE9, a 90-byte one 0x00 'g'.
        if(mode.equals("1")) {
            int length = dataSize + 13;
            clrdata.write((byte) (length >> 8));
            clrdata.write((byte) length);
            System.out.println("dataSize === " + dataSize);
        }

        // The ID and the 4-digit size follow any prefix, then the raw chunk.
        clrdata.writeA(4, ID);
        clrdata.writeN(4, size);
        clrdata.write(chunk);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { FS02_MSG: \"%s\" }", super.toString(), clrdata);
    }

}
