package br.com.alvonia.libdal.enums;

/**
 * Codes run 0 to 4; the combined modes come after the single-generation ones.
 */
public enum NETWORK_TYPE {
    /** GSM ONLY 2G*/
    NETWORK_MODE_2G_ONLY(0),
    /** 3G ONLY */
    NETWORK_MODE_3G_ONLY(1),
    /** LTE ONLY 4G*/
    NETWORK_MODE_4G_ONLY(2),
    /** 2G and 3G */
    NETWORK_MODE_2G_3G(3),
    /** 2G, 3G and 4G */
    NETWORK_MODE_2G_3G_4G(4);

    private int mType;
    NETWORK_TYPE(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
