/*
 * Turns IPrinter calls into calls on a device printer service reached through AidlDeviceService,
 * and builds each print job in the shared PrintTemplate singleton. Every public operation first
 * calls reBindIfNeed, which probes the system proxy and fetches fresh proxies when the probe
 * throws. It then calls isAllow, which checks model support and permission before the printer is
 * touched. Content methods (image, barcode, paper gap) read the printer state and queue units only
 * when that state is 0. The expected order is printInit to open the printer, then the content
 * calls, then printFinish to render, print and close.
 */
package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.Align;
import br.com.alvonia.libdal.enums.BarcodeType;
import br.com.alvonia.libdal.enums.BarcodeWidth;
import br.com.alvonia.libdal.enums.PrintCode;
import br.com.alvonia.libdal.enums.PrintDensity;
import br.com.alvonia.libdal.enums.ResultCode;
import br.com.alvonia.libdal.interfaces.IPrinter;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.CodeUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.google.zxing.BarcodeFormat;
import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;
import com.topwise.cloudpos.aidl.printer.ImageUnit;
import com.topwise.cloudpos.aidl.printer.PrintCuttingMode;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;
import com.topwise.cloudpos.aidl.printer.TextUnit;
import com.topwise.cloudpos.aidl.system.AidlSystem;

public class Printer implements IPrinter {
    private static final String TAG = "DAL_LIB_Printer";
    /**
     * Widest image the code queues; a wider request is scaled down to this width and its height is
     * scaled by the same ratio.
     */
    private static final int PAPER_WIDTH = 384;
    /**
     * Static, so each getInstance call overwrites it; checkPermission reads its package name, so
     * getInstance must run with a non-null context before any permission check.
     */
    private static Context mContext;
    /**
     * Shared template singleton; units pile up here across calls until printFinish or
     * clearPrintDataCache empties it.
     */
    PrintTemplate template = PrintTemplate.getInstance();
    AidlPrinter aidlPrinter;
    AidlPM aidlPm;
    AidlSystem aidlSystem;
    /**
     * Static service handle, set by getInstance and replaced by reBind when the probe in
     * checkIfNeed fails.
     */
    private static AidlDeviceService mDeviceService;

    private static final int MAX_TRY_TIMES = 3;

    /**
     * Reads the static mDeviceService, so it runs only when SingletonHolder is first touched,
     * after getInstance has stored the service. A null service leaves the proxies null, and the
     * first reBindIfNeed binds them.
     */
    private Printer() {
        try {
            aidlSystem = AidlSystem.Stub
                    .asInterface(mDeviceService.getSystemService());
            aidlPrinter = AidlPrinter.Stub.asInterface(mDeviceService.getPrinter());
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Class-holder idiom: Instance is built once, on the first access after class loading. Later
     * getInstance calls update the statics but never re-run the constructor, so the proxies only
     * change through reBind.
     */
    public static class SingletonHolder {
        public static Printer Instance = new Printer();
    }

    public static Printer getInstance(Context context, AidlDeviceService aidlDeviceService) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        mDeviceService = aidlDeviceService;
        // Runs on every getInstance call, not only the first, with the context just stored.
        PrintTemplate.getInstance().init(mContext, null);
        return SingletonHolder.Instance;
    }

    /**
     * Makes up to MAX_TRY_TIMES attempts to fetch the service from DalLiteUser and rebuild all
     * three proxies, and stops at the first attempt with no exception. After three failed attempts
     * it returns without throwing, and the fields hold whatever the last attempt managed to
     * assign.
     */
    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < MAX_TRY_TIMES) {
            try {
                mDeviceService = AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
                aidlPrinter = AidlPrinter.Stub.asInterface(mDeviceService.getPrinter());
                aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
                BaseUtil.log(TAG, "reBindIfneed return");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
            }
            tryTimes = tryTimes + 1;
            BaseUtil.log(TAG, "reBindIfneed tryTimes=" + tryTimes);
            try {
                // Runs after every failed attempt, including the third, so three failures take
                // about three seconds. An interrupt is only printed and the loop carries on.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the probe throws anything. That includes the NullPointerException raised
     * when aidlSystem is still null because the constructor had no service.
     */
    private boolean checkIfNeed() {
        try {
            aidlSystem.checkBindTopUsdkService();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.log(TAG, "checkIfNeed e is " + e);
            return true;
        }
    }

    private void reBindIfNeed() {
        if (checkIfNeed()) {
            reBind();
        }
    }

    /**
     * Leaves the template alone: printFinish emptied it when it took the job, and the caller may
     * already be adding the next job's items.
     */
    AidlPrinterListener mListen = new AidlPrinterListener.Stub() {
        @Override
        public void onPrintFinish() throws RemoteException {
        }

        @Override
        public void onError(int i) throws RemoteException {
        }
    };

    /**
     * Always returns 0 once the checks pass; the result of open() isn't read.
     */
    public int printInit() throws RemoteException {
        reBindIfNeed();
        isAllow("printInit", "customer");
        aidlPrinter.open();
        return 0;
    }

    public int printFinish() throws RemoteException {
        reBindIfNeed();
        isAllow("printFinish", "customer");

        BaseUtil.log(TAG, "printFinish");
        // Renders everything queued in the template as one bitmap and empties it, so items added
        // after this call start the next job, whether this one finishes or fails.
        aidlPrinter.addRuiImage(template.getPrintBitmap(), 0);
        template.clear();
        // The device reports completion through mListen, whose callbacks do nothing, and close()
        // is called right after queuing. The method returns 0 whatever the device later reports.
        aidlPrinter.printRuiQueue(mListen);
        aidlPrinter.close();
        return 0;
    }

    @Override
    public int printImageBase(Bitmap b, int width, int height, Align Align, int offset) throws RemoteException {
        reBindIfNeed();
        Bitmap bitmap = b;
        BaseUtil.log(TAG, "printImageBase==width ==" + width + "height=" + height + "Align=" + Align + "offset=" + offset);
        com.topwise.cloudpos.aidl.printer.Align align;

        isAllow("printImageBase", "customer");
        int status = aidlPrinter.getPrinterState();
        // Any nonzero state queues nothing and returns the code printCode maps it to.
        if (status == 0) {
            if (width > PAPER_WIDTH) {
                float widthscale = (float) PAPER_WIDTH / (float) width;
                height = (int) (height * widthscale);
                BaseUtil.log(TAG, "height" + height);
                width = PAPER_WIDTH;
            }
            if (height > bitmap.getHeight())
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            BaseUtil.log(TAG, "printImageBase==width ==" + width +
                    "height=" + height + "Align=" + Align + "offset=" + offset);
            // Maps the library Align to the device Align by constant name; Enum.valueOf throws
            // IllegalArgumentException when that name doesn't exist there.
            align = com.topwise.cloudpos.aidl.printer.Align.valueOf(Align.toString());
            ImageUnit imageUnit = new ImageUnit(new Rect(offset, 0, 0, 0), align, bitmap, width, height);
            template.add(imageUnit);
            return 0;
        }
        return printCode(status);
    }

    @Override
    public int printBarCodeBase(String barCode, BarcodeType barcodeType, BarcodeWidth barcodeWidth, int height, Align align, int offset) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "printBarCodeBase==barCode ==" + barCode + "barCodeType=" + barcodeType + "barWidth=" + barcodeWidth + "height=" + height + "offset=" + offset + "align=" + align);

        isAllow("printBarCodeBase", "customer");
        int status = aidlPrinter.getPrinterState();
        if (status == 0) {
            Bitmap bitmap = null;
            // Maps BarcodeType to the ZXing format by constant name, so each BarcodeType name must
            // also exist in BarcodeFormat.
            BarcodeFormat barcodeFormat = BarcodeFormat.valueOf(barcodeType.toString());
            // Four formats use their own CodeUtil builders with fixed extra arguments; every other
            // format goes through createBarcode.
            if (barcodeFormat == BarcodeFormat.RSS_14) {
                bitmap = CodeUtil.createRSS14Image(barCode, 29, barcodeWidth(barcodeWidth), height);
            } else if (barcodeFormat == BarcodeFormat.MAXICODE) {
                bitmap = CodeUtil.createMaixcodeImage(barCode, "", barcodeWidth(barcodeWidth), height, 4);
            } else if (barcodeFormat == BarcodeFormat.RSS_EXPANDED) {
                bitmap = CodeUtil.createRSSExpandedImage(barCode, 31, barcodeWidth(barcodeWidth), height);
            } else if (barcodeFormat == BarcodeFormat.UPC_EAN_EXTENSION) {
                bitmap = CodeUtil.createUpcEanExtensionImage(barCode, "", barcodeWidth(barcodeWidth), height);
            } else {
                bitmap = CodeUtil.createBarcode(barCode, barcodeFormat, barcodeWidth(barcodeWidth), height);
            }

            if (bitmap == null) {
                return PrintCode.UNKNOWN.getValue();
            }
            int defWidth = PAPER_WIDTH;
            int width = bitmap.getWidth();

            // Example: a 480x100 bitmap exceeds the width, so height becomes 100*384/480 = 80 and
            // the width stays 384. For a bitmap 384 wide or narrower, its own width is used and
            // the caller's height is kept.
            if (width > PAPER_WIDTH) {
                height = (int) (bitmap.getHeight() * ((float) PAPER_WIDTH / (float) bitmap.getWidth()));
                BaseUtil.log(TAG, "height" + height);
            } else {
                defWidth = bitmap.getWidth();
            }
            com.topwise.cloudpos.aidl.printer.Align mAlign;
            mAlign = com.topwise.cloudpos.aidl.printer.Align.valueOf(align.toString());
            ImageUnit imageUnit = new ImageUnit(new Rect(offset, 0, 0, 0), mAlign, bitmap, defWidth, height);
            template.add(imageUnit);
            return 0;
        }
        return printCode(status);
    }

    @Override
    public int printBarCodeBase(String barCode, BarcodeType barcodeType, BarcodeWidth barcodeWidth, int height, int offset) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "printBarCodeBase==barCode ==" + barCode + "barCodeType=" + barcodeType + "barWidth=" + barcodeWidth + "height=" + height + "offset=" + offset);

        isAllow("printBarCodeBase", "customer");
        int status = aidlPrinter.getPrinterState();
        if (status == 0) {
            Bitmap bitmap = null;
            BarcodeFormat barcodeFormat = BarcodeFormat.valueOf(barcodeType.toString());
            if (barcodeFormat == BarcodeFormat.RSS_14) {
                bitmap = CodeUtil.createRSS14Image(barCode, 29, barcodeWidth(barcodeWidth), height);
            } else if (barcodeFormat == BarcodeFormat.MAXICODE) {
                bitmap = CodeUtil.createMaixcodeImage(barCode, "", barcodeWidth(barcodeWidth), height, 4);
            } else if (barcodeFormat == BarcodeFormat.RSS_EXPANDED) {
                bitmap = CodeUtil.createRSSExpandedImage(barCode, 31, barcodeWidth(barcodeWidth), height);
            } else if (barcodeFormat == BarcodeFormat.UPC_EAN_EXTENSION) {
                bitmap = CodeUtil.createUpcEanExtensionImage(barCode, "", barcodeWidth(barcodeWidth), height);
            } else {
                bitmap = CodeUtil.createBarcode(barCode, barcodeFormat, barcodeWidth(barcodeWidth), height);
            }

            if (bitmap == null) {
                return PrintCode.UNKNOWN.getValue();
            }
            int defWidth = PAPER_WIDTH;
            int width = bitmap.getWidth();

            if (width > PAPER_WIDTH) {
                height = (int) (bitmap.getHeight() * ((float) PAPER_WIDTH / (float) bitmap.getWidth()));
                BaseUtil.log(TAG, "height" + height);
            } else {
                defWidth = bitmap.getWidth();
            }
            ImageUnit imageUnit = new ImageUnit(new Rect(offset, 0, 0, 0), bitmap, defWidth, height);
            template.add(imageUnit);
            return 0;
        }
        return printCode(status);
    }

    @Override
    public int clearPrintDataCache() throws RemoteException {
        reBindIfNeed();
        isAllow("clearPrintDataCache", "customer");
        template.clear();
        return 0;
    }

    @Override
    public int PrintPaperGap(int gap) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "PrintPaperGap==step ==" + gap);
        isAllow("PrintPaperGap", "customer");
        int status = aidlPrinter.getPrinterState();
        if (status == 0) {
            String str = "";
            if (gap > 0) {
                for (int i = 0; i < gap; i++) {
                    str = str + "\n";
                }
            } else {
                return printCode(1);
            }

            TextUnit textUnit = new TextUnit(str);
            template.add(textUnit);
            return 0;
        }
        return printCode(status);
    }

    @Override
    public int getPrinterStatus(int[] status) throws RemoteException {
        reBindIfNeed();
        isAllow("getPrinterStatus", "customer");
        int mStatus = aidlPrinter.getPrinterState();
        if ((status == null) || (status.length <= 0)) {
            return ResultCode.Fail.getValue();
        }
        status[0] = printCode(mStatus);
        BaseUtil.log(TAG, "getPrinterStatus==status ==" + status[0]);
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public int getClearPrinterMileage(int printdir, byte[] mileage) throws RemoteException {
        reBindIfNeed();
        isAllow("getClearPrinterMileage", "customer");
        if (mileage.length < 4) {
            return ResultCode.Fail.getValue();
        }
        long pixLength = aidlPrinter.getClearPrinterMileage(printdir);
        BaseUtil.log(TAG, "pixLength==" + pixLength);
        // Divides by 7.5 and truncates toward zero; for example, 1000 gives 133.
        int mmLength = (int) (pixLength / 7.5);
        BaseUtil.log(TAG, "mmLength==" + mmLength);
        // Writes the value big-endian into the first four bytes; 133 becomes 0x00, 0x00, 0x00,
        // 0x85.
        mileage[0] = (byte) ((mmLength >> 24) & 0xFF);
        mileage[1] = (byte) ((mmLength >> 16) & 0xFF);
        mileage[2] = (byte) ((mmLength >> 8) & 0xFF);
        mileage[3] = (byte) (mmLength & 0xFF);


        return ResultCode.SUCCESS.getValue();
    }

    @Override

    public int setGrayLevel(PrintDensity printDensity) throws RemoteException {
        reBindIfNeed();
        isAllow("setGrayLevel", "customer");
        BaseUtil.log(TAG, "level==setGrayLevel");
        if (printDensity == PrintDensity.LOW) {

            aidlPrinter.setPrinterGray(2);
        }
        if (printDensity == PrintDensity.Medium) {

            aidlPrinter.setPrinterGray(3);
        }
        if (printDensity == PrintDensity.High) {

            aidlPrinter.setPrinterGray(4);
        }
        return 0;
    }

    @Override
    public int setGrayLevel(int level) throws RemoteException {
        reBindIfNeed();
        isAllow("setGrayLevel", "customer");
        BaseUtil.log(TAG, "level==setGrayLevel" + level);
        if (level > 4) {
            level = 4;
        }
        if (level < 2) {
            level = 2;
        }

        aidlPrinter.setPrinterGray(level);
        return 0;
    }

    @Override
    public boolean isPosPrinterCoverOpen() throws RemoteException {
        reBindIfNeed();
        isAllow("isPosPrinterCoverOpen", "customer");
        return aidlPrinter.isPosPrinterCoverOpen();
    }

    @Override
    public int cuttingPaper(PrintCuttingMode printCuttingMode) throws RemoteException {
        reBindIfNeed();
        isAllow("cuttingPaper", "customer");
        return aidlPrinter.cuttingPaper(printCuttingMode);
    }

    @Override
    public int setPrintLedState(boolean on, int intensity) throws RemoteException {
        reBindIfNeed();
        isAllow("setPrintLedState", "customer");
        return aidlPrinter.setPrintLedState(on, intensity);
    }

    @Override
    public int getPosPrintPaperState() throws RemoteException {
        reBindIfNeed();
        isAllow("getPosPrintPaperState", "customer");
        return aidlPrinter.getPosPrintPaperState();
    }

    @Override
    public void setPrintThreshold(int threshold) throws RemoteException {
        reBindIfNeed();
        isAllow("setPrintThreshold", "customer");
        if ((threshold < 128) || (threshold >= 254)) {
            throw new RemoteException(BaseUtil.getThresholdExceptionMessage());
        }
        aidlSystem.SystemPropertiesSet("persist.sys.print.gray_avg", String.valueOf(threshold));
    }

    /**
     * Turns a raw printer state into a PrintCode value; any state not listed, such as 5, maps to
     * OTHERERROR.
     */
    public int printCode(int status) {
        if (status == 0)
            return PrintCode.SUCCESS.getValue();
        if (status == 1)
            return PrintCode.NOPAPER.getValue();
        if (status == 3)
            return PrintCode.UNKNOWN.getValue();
        if (status == 2)
            return PrintCode.HIGHTEMP.getValue();
        if (status == 7)
            return PrintCode.BUSY.getValue();

        return PrintCode.OTHERERROR.getValue();
    }

    /**
     * Null or any unlisted width falls back to the NORMAL value.
     */
    public int barcodeWidth(BarcodeWidth barcodeWidth) {
        if (barcodeWidth == BarcodeWidth.SMALL)
            return PrintCode.SMALL.getValue();
        if (barcodeWidth == BarcodeWidth.NORMAL)
            return PrintCode.NORMAL.getValue();
        if (barcodeWidth == BarcodeWidth.LARGE)
            return PrintCode.LARGE.getValue();
        if (barcodeWidth == BarcodeWidth.HUGE)
            return PrintCode.HUGE.getValue();
        return PrintCode.NORMAL.getValue();
    }

    /**
     * Checks model support first and permission second. Either failure throws RemoteException, so
     * the caller's device call that follows is skipped.
     */
    private void isAllow(String method, String permission) throws RemoteException {
        if (!MethodUtil.isSupport(getDeviceProject(), method)) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        }
        if (!checkPermission(permission)) {
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
        }
    }

    private String getDeviceProject() throws RemoteException {
        // Falls back to the given default model string when the property is unset; that model is
        // what MethodUtil checks support against.
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    private boolean checkPermission(String permission) throws RemoteException {
        // The package permission is checked only when BaseUtil says permissions are required;
        // otherwise every call is allowed.
        if (BaseUtil.isNeedPermission()) {
            if (!aidlPm.checkUseFunctionPermission(mContext.getPackageName(), permission)) {
                BaseUtil.log(TAG, "no Permission");
                return false;
            }
        }
        return true;
    }

    @Override
    public int getPrinterGrayExt() throws RemoteException {
        reBindIfNeed();
        isAllow("getPrinterGrayExt", "customer");
        return aidlPrinter.getPrinterGrayExt();
    }

    @Override
    public void setPrinterGrayExt(int value) throws RemoteException {
        reBindIfNeed();
        isAllow("setPrinterGrayExt", "customer");
        aidlPrinter.setPrinterGrayExt(value);
    }
}
