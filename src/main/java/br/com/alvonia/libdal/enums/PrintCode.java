/*
 * Keeps print result codes and four size levels in one enum, and getValue returns the stored int.
 */
package br.com.alvonia.libdal.enums;

public enum PrintCode {
    SUCCESS(0),                 //打印成功
    NOPAPER (138),              //缺纸
    UNKNOWN(6),                 //未知错误
    BUSY(7),                    //打印机繁忙
    HIGHTEMP(139),              //打印机温度超高
    OTHERERROR(1),              //打印机引擎故障, 或其他异常
    /**
     * The four size values, 100 to 384, never overlap the result values above.
     */
    SMALL(100),
    NORMAL(200),
    LARGE(300),
    HUGE(384)
    ;


    private int printCode ;
    PrintCode(int printCode) {
        this.printCode = printCode;
    }
    public int getValue() {
        return printCode;
    }
}
