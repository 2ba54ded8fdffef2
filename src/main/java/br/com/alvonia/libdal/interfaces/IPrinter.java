/*
 * Declares printer control: initialising, setting gray level, density and threshold, queueing
 * images and barcodes, and printFinish, which is documented as starting the print. It also covers
 * status, paper, cover, LED, cutter and mileage queries, and clearPrintDataCache for discarding
 * cached print data. Most calls return an int code.
 */
package br.com.alvonia.libdal.interfaces;

import android.graphics.Bitmap;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.Align;
import br.com.alvonia.libdal.enums.BarcodeType;
import br.com.alvonia.libdal.enums.BarcodeWidth;
import br.com.alvonia.libdal.enums.PrintDensity;

import com.topwise.cloudpos.aidl.printer.PrintCuttingMode;

public interface IPrinter {

    /**
     * init printer
     *
     * @return Return code
     */
    public int printInit() throws RemoteException;

    /**
     * Set Gray Level
     *
     * @param gray gray level
     * @return Set Gray
     */
    public int setGrayLevel(int gray) throws RemoteException;

    /**
     * Set Gray Level
     *
     * @param density print density
     * @return Return Code
     */
    public int setGrayLevel(PrintDensity density) throws RemoteException;


    /**
     * @param mmSize print paper of mm
     * @return Return Code
     */
    public int PrintPaperGap(int mmSize) throws RemoteException;

    /**
     * print Image
     *
     * @param bitmap data
     * @return Return Code
     */
    public int printImageBase(Bitmap bitmap, int offset, int width, Align align, int bottom) throws RemoteException;

    /**
     * Start print
     *
     * @return Return Code
     */
    public int printFinish() throws RemoteException;

    /**
     * Gets print state
     *
     * @return Return Code
     */
    public int getPrinterStatus(int[] stateOut) throws RemoteException;

    /**
     * Clears print data cache
     *
     * @return Return Code
     */
    public int clearPrintDataCache() throws RemoteException;

    /**
     * set printer float grey value
     *
     * @param value grey value
     */
    public void setPrinterGrayExt(int value) throws RemoteException;

    /**
     * get printer float grey value
     *
     * @return grey value
     */
    public int getPrinterGrayExt() throws RemoteException;

    /**
     * Set amplitude threshold
     *
     * @param threshold threshold
     */
    public void setPrintThreshold(int threshold) throws RemoteException;

    /**
     * Paper cutting
     *
     * @param mode cutting mode
     * @return Return code
     */
    public int cuttingPaper(PrintCuttingMode mode) throws RemoteException;

    /**
     * Print barcode
     *
     * @param content
     * @param bcType
     * @param width
     * @param height
     * @param pos
     * @return Return code
     */
    public int printBarCodeBase(String content, BarcodeType bcType, BarcodeWidth width, int height, int pos) throws RemoteException;

    /**
     * Reports paper state as a plain int, unlike getPrinterStatus, which fills a caller int array.
     */
    public int getPosPrintPaperState() throws RemoteException;

    /**
     * Takes an on/off flag and a time value for the printer LED.
     */
    public int setPrintLedState(boolean status, int time) throws RemoteException;


    /**
     * get mileage.
     *
     * @param type           get mileage type
     * @param CurrentMileage current mileage information
     * @return The error code
     */
    public int getClearPrinterMileage(int type, byte[] CurrentMileage) throws RemoteException;

    /**
     * Overload of printBarCodeBase that replaces the int position with an Align value and adds
     * fillChar.
     */
    public int printBarCodeBase(String content, BarcodeType bcType, BarcodeWidth width, int height, Align align, int fillChar) throws RemoteException;

    /**
     * Returns a boolean directly instead of a result code.
     */
    public boolean isPosPrinterCoverOpen() throws RemoteException;


}
