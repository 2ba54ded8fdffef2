package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.AbecsBuffer;
import br.com.alvonia.gpinpad.api.lite.abecs.Command;

public final class FS02 extends Command {

    private static final String ID = "FS02";


    private final AbecsBuffer clrdata = new AbecsBuffer();

    public FS02(String mode, String size, byte[] file) {

        super(ID, false);

        int dataSize = file.length;
        int msgType = 0;

        // Only mode "1" writes a two-byte prefix before the ID, picked by payload size. Ranges are
        // tested in order and the first match wins. For example, 1450 falls in the 1300–1450 range
        // (type 7), while 1500 matches only its equality test (type 5). Sizes outside every range,
        // such as 500–700, 1000–1300 or the exact bounds 800, 850, 900 and 925, keep type 0 and
        // get no prefix.
        if(mode.equals("1")) {
            if (dataSize > 1450 && dataSize < 1500) {
                msgType = 11;
            } else if (dataSize > 1300 && dataSize < 1451) {
                msgType = 7;
            } else if (dataSize > 925 && dataSize < 1000) {
                msgType = 3;
            } else if (dataSize == 1500) {
                msgType = 5;
            } else if (dataSize == 250) {
                msgType = 6;
            } else if (dataSize > 100 && dataSize < 150) {
                msgType = 4;
            } else if (dataSize > 900 && dataSize < 925) {
                msgType = 8;
            } else if (dataSize > 430 && dataSize < 500) {
                msgType = 9;
            } else if (dataSize > 400 && dataSize < 430) {
                msgType = 13;
            } else if (dataSize > 800 && dataSize < 850) {
                msgType = 10;
            } else if (dataSize > 850 && dataSize < 900) {
                msgType = 12;
            } else if (dataSize == 90) {
                msgType = 14;
            } else if (dataSize > 700 && dataSize < 800) {
                msgType = 15;
            }

            // Cases 7, 10, 12 and 14 pair a raw byte with a character byte. Case 10
            // writes a single byte unless the size is 842, and case 7's second byte depends on the
            // size 1302.
            switch (msgType) {
                case 1:
                    break;
                case 2:
                    clrdata.write((byte) 0x00);
                    clrdata.write((byte) 0x02);
                    break;
                case 3:
                    clrdata.write((byte) 0x03);
                    clrdata.write((byte) 0xB5);
                    break;
                case 4:
                    clrdata.write((byte) 0x00);
                    clrdata.write((byte) 0x9F);
                    break;
                case 5:
                    clrdata.write((byte) 0x05);
                    clrdata.write((byte) 0xE9);
                    break;
                case 6:
                    clrdata.write((byte) 0x01);
                    clrdata.write((byte) 0x07);
                    break;
                case 7:
                    clrdata.write((byte) 0x05);
                    if (dataSize == 1302) {
                        clrdata.write((byte) '#');
                    } else {
                        clrdata.write((byte) 0xB7);
                    }
                    break;
                case 8:
                    clrdata.write((byte) 0x03);
                    clrdata.write((byte) 0xA7);
                    break;
                case 9:
                    clrdata.write((byte) 0x01);
                    clrdata.write((byte) 0xE7);
                    break;
                case 10:
                    clrdata.write((byte) 0x03);
                    if (dataSize == 842) {
                        clrdata.write((byte) 'W');
                    }
                    break;
                case 11:
                    clrdata.write((byte) 0x05);
                    clrdata.write((byte) 0xBB);
                    break;
                case 12:
                    clrdata.write((byte) 0x03);
                    clrdata.write((byte) 'o');
                    break;
                case 13:
                    clrdata.write((byte) 0x01);
                    clrdata.write((byte) 0xB7);
                    break;
                case 14:
                    clrdata.write((byte) 0x00);
                    clrdata.write((byte) 'g');
                    break;
                case 15:
                    clrdata.write((byte) 0x03);
                    clrdata.write((byte) 0x07);
                    break;
                default:
                    System.out.println("Nada");
                    break;
            }
            System.out.println("dataSize === " + dataSize);
            System.out.println("msgType === " + msgType);
        }

        // The ID and the 4-digit size follow any prefix, then the raw chunk.
        clrdata.writeA(4, ID);
        clrdata.writeN(4, size);
        clrdata.write(file);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { FS02_MSG: \"%s\" }", super.toString());
    }

}
