/*
 * Gives the three Wi-Fi policies, default, always on and always off, the codes 0 to 2 through
 * getType.
 */
package br.com.alvonia.libdal.enums;

public enum WIFI_MODE {
    /** 默认策略 */
    DEFAULT(0),
    /** 永远开启 */
    ALWAYS_ON(1),
    /** 永远关闭 */
    ALWAYS_OFF(2);

    private int mType;
    WIFI_MODE(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
