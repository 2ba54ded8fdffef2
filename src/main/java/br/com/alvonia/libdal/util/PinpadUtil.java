/*
 * Packs the on-screen bounds of 13 buttons into a byte table, and maps PIN-block format codes to
 * other numbers. Each button fills 8 bytes holding left, top, right and bottom as big-endian
 * 16-bit values.
 */
package br.com.alvonia.libdal.util;

import android.widget.Button;

public class PinpadUtil {


    /**
     * Requires at least 13 buttons: fewer throws ArrayIndexOutOfBoundsException, and extras are
     * ignored. For example, left 100 plus width 80 gives right 180, written as bytes 0x00 and
     * 0xB4.
     */
    public static byte[] getKeyLayout(Button[] buttons) {
        byte[] data = new byte[104];
        for (int i = 0; i < 13; i++) {

            int[] location = new int[2];

            buttons[i].getLocationOnScreen(location);

            BaseUtil.log("caixh", "location=" + location[0] + "," + location[1]);
            BaseUtil.log("caixh", "w,h=" + buttons[i].getWidth() + "," + buttons[i].getHeight());

            data[i * 8] = getHighByte(location[0]);
            data[i * 8 + 1] = getLowByte(location[0]);

            data[i * 8 + 2] = getHighByte(location[1]);
            data[i * 8 + 3] = getLowByte(location[1]);

            data[i * 8 + 4] = getHighByte(location[0] + buttons[i].getWidth());
            data[i * 8 + 5] = getLowByte(location[0] + buttons[i].getWidth());


            data[i * 8 + 6] = getHighByte(location[1] + buttons[i].getHeight());
            data[i * 8 + 7] = getLowByte(location[1] + buttons[i].getHeight());
        }
        return data;
    }

    private static byte getHighByte(int data) {
        // Shift binds tighter than &, so this gives bits 8 to 15. Values above 65535 lose their
        // upper bits.
        return (byte) (data >> 8 & 0xff);
    }

    private static byte getLowByte(int data) {
        return (byte) (data & 0xff);
    }

    public static int transferPinBlockFormat(int pinBlockFormat) {
        // Only 0, 1 and 3 are mapped. Any other input, 2 included, falls through to 13, the same
        // result as 0.
        int transPinBlockFormat = 13;
        switch (pinBlockFormat) {
            case 0:
                transPinBlockFormat = 13;
                break;
            case 1:
                transPinBlockFormat = 14;
                break;
            case 3:
                transPinBlockFormat = 16;
                break;
        }

        return transPinBlockFormat;
    }
}
