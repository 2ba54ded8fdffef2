package br.com.alvonia.libdal.enums;

public enum LongpressFunction {

    /**
     * Value shutdown longpress function.
     */
    SHUTDOWN(0),

    /**
     * Value reboot longpress function.
     */
    REBOOT(1),

    /**
     * Value noting longpress function.
     */
    NOTING(2);

    private int mFunctionType;

    /**
     * Codes 0 to 2 follow declaration order and are read through getFunctionType(), not
     * getValue().
     */
    LongpressFunction(int functionType) {
        this.mFunctionType = functionType;
    }

    public int getFunctionType(){
        return mFunctionType;
    }

}
