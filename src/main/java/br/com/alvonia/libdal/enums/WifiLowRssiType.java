/*
 * Numbers the 2.4, 5 and 6 GHz Wi-Fi bands 0 to 2 through getType.
 */
package br.com.alvonia.libdal.enums;

public enum WifiLowRssiType {
    WIFI_24GHZ(0),
    WIFI_5GHZ(1),
    WIFI_6GHZ(2);
    private int mType;

    WifiLowRssiType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
