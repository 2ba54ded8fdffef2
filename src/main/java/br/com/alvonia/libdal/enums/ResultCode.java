/*
 * Gives success the code 0 and failure the code -1, read through getValue.
 */
package br.com.alvonia.libdal.enums;

public enum ResultCode {
    SUCCESS(0),
    Fail(-1);

    private int resultCode ;
    ResultCode(int resultCode) { this.resultCode = resultCode; }
    public int getValue() {
        return resultCode;
    }

}
