/*
 * Queues print jobs for a device printer service and runs them one at a time on a worker thread.
 * Each public print call builds a PrintRequest holding a ready-made config (text, picture,
 * barcode, line count or cut type) and puts it in an insertion-ordered map under a numeric id. It
 * then signals the worker, which takes the oldest request, renders it through the shared
 * PrintTemplate into one bitmap and sends it to the printer. The worker then blocks until a
 * printer callback sets isPrinterFinish, removes the request and signals itself again. HTML and
 * table jobs hold their place with a not-ready placeholder until their bitmap arrives. The printer
 * orientation is kept in SharedPreferences and is read each time a request is built.
 */
package br.com.alvonia.easylayer.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import br.com.alvonia.easylayer.utils.BarCodeConfig;
import br.com.alvonia.easylayer.utils.PictureConfig;
import br.com.alvonia.easylayer.utils.Ret;
import br.com.alvonia.easylayer.utils.StringConfig;

import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;
import com.topwise.cloudpos.aidl.printer.PrintCuttingMode;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;
import com.topwise.cloudpos.aidl.printer.TextUnit;
import com.topwise.cloudpos.service.DeviceServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Printer implements Html2BitmapTask.Callback {

    private final static int DEFAULT_OFFSET = 0;
    /**
     * Paper width in pixels: the width given to HTML and full-paper barcodes, and the limit above
     * which printImageAutoResize scales an image down.
     */
    private static final int MAX_PRINT_WIDTH = 384;
    /**
     * Holds one boolean under keyOrientation, where true means inverted. Each request reads it
     * when it is built, so a later change does not alter requests already queued.
     */
    private final SharedPreferences sPreferences;
    private static final String keyOrientation = "Orientation";
    /**
     * Set by the first constructor and shared through static fields. When it is null, every public
     * method that checks validatePrinter returns -1 or UNKNOWN_ERROR.
     */
    private static AidlPrinter printerSDK;
    private static Printer printer;
    private static PrinterUtils printerUtils;
    /**
     * Shared by the caller, the worker and the printer callbacks: each call is synchronized on the
     * map, and taking an id with its put, or the reset of the counter, holds the map's lock.
     */
    private final Map<Integer, PrintRequest> printRequests;
    /**
     * Request counter. The public methods raise it and addPrintRequest raises it again when it
     * takes an id, so ids step by two: from 0, printText makes it 1, takes id 1 and leaves 2, and
     * the next printText takes id 3. It goes back to 0 when the queue empties and the printer
     * closes.
     */
    private volatile Integer printIdRequest = 0;
    private static PrintWorker printWorker;
    private final Context mContext;
    private final PrintTemplate template;
    /**
     * Set by the printer callbacks, or by the worker when a request fails before it prints, and
     * read by the worker thread.
     */
    private static volatile boolean isPrinterFinish;
    /**
     * True while a cut is waiting for the current print job's finish callback. While it is set,
     * the worker leaves the queue alone.
     */
    private static volatile boolean cutIsOn;
    /**
     * Set when an HTML bitmap arrives, so the worker sends one more wake-up after its next
     * removal.
     */
    private volatile boolean htmlIsOn = false;
    /**
     * Cut type of the last CUT request, read later by the finish callback that performs a deferred
     * cut.
     */
    private CutType cutType;
    private static Listener listener;
    private  Handler handlerListener = new Handler(Looper.getMainLooper());
    /**
     * Gray level sent to the printer before every job. It starts at 6, the same value as
     * Gray.HIGH.
     */
    private int level = 6;

    /**
     * The device service is initialised before the print manager is fetched from it. The worker
     * thread is started here, but its Handler is only created later on that thread, which is why
     * getInstance waits for it.
     */
    private Printer(Context context) {
        mContext = context;
        DeviceServiceManager.getInstance().init(mContext);
        printerSDK = DeviceServiceManager.getInstance().getPrintManager();
        printRequests = Collections.synchronizedMap(new LinkedHashMap<>());
        printWorker = new PrintWorker();
        printWorker.start();
        template = PrintTemplate.getInstance();
        template.init(mContext);
        sPreferences = mContext.getSharedPreferences(keyOrientation, Context.MODE_PRIVATE);
    }

    public static Printer getInstance(Context context, Listener listener) {

        // The instance is built only on a device whose manufacturer is "Alvonia". Elsewhere this
        // returns null. The listener is replaced on every call.
        if (printer == null && Build.MANUFACTURER.equals("Alvonia")) {
            printer = new Printer(context);
            printerUtils = new PrinterUtils(context);
            // checkPendingRequests dereferences printWorker.handler, so this polls every 50 ms
            // until the worker has built its Handler. Without the wait, the first request could
            // reach a null handler.
            while (printWorker.handler == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Printer.listener = listener;
        return printer;
    }

    /**
     * A null format is replaced by a default TextFormat. The request is created ready to print, so
     * the worker handles it as soon as it reaches the head of the queue.
     */
    public int printText(int offset, TextFormat format, String value) {
        if(!validatePrinter()){
            return -1;
        }

        printIdRequest++;
        if (format == null) {
            format = new TextFormat();
        }

        StringConfig config = new StringConfig(offset, format, value, printerUtils, sPreferences.getBoolean(keyOrientation, false));
        int id = addPrintRequest(new PrintRequest(printIdRequest, PrintRequest.Type.TEXT, config, value, true));
        // addPrintRequest already signals the worker when the queue was empty, so an extra message
        // may arrive. This does no harm, because each message handles at most the head of the
        // queue and does nothing when the queue is empty.
        checkPendingRequests();

        return id;
    }

    public int printText(String data) {
        if(!validatePrinter()){
            return -1;
        }

        return printText(DEFAULT_OFFSET, new TextFormat(), data);
    }

    public int printText(TextFormat format, String data) {
        if(!validatePrinter()){
            return -1;
        }

        return printText(DEFAULT_OFFSET, format, data);
    }

    public int printImage(int offset, PrintConfig printConfig, Bitmap bitmap) {
        if(!validatePrinter()){
            return -1;
        }

        printIdRequest++;
        if (printConfig == null) {
            printConfig = new PrintConfig();
        }
        // The picture config gets the converted bitmap, and the request keeps its own call to
        // getMonochromatic.
        PictureConfig picConfig = new PictureConfig(offset, printConfig, getMonochromatic(bitmap), sPreferences.getBoolean(keyOrientation, false));
        int id = addPrintRequest(new PrintRequest(printIdRequest, PrintRequest.Type.IMAGE, picConfig, getMonochromatic(bitmap), true));
        checkPendingRequests();
        return id;
    }

    public int printImage(PrintConfig printConfig, Bitmap bitmap) {
        if(!validatePrinter()){
            return -1;
        }

        return printImage(DEFAULT_OFFSET, printConfig, bitmap);
    }

    /**
     * An image up to 384 px wide keeps its size. A wider one is scaled to 384 px with its
     * proportions kept, using integer division: 768x200 gives 200*384/768 = 100, so 384x100. A
     * zero width takes the first branch, so the division never sees zero.
     */
    public int printImageAutoResize(Bitmap image) throws PrinterException {
        if(!validatePrinter()){
            return -1;
        }

        printIdRequest++;
        int width = image.getWidth();
        int height = image.getHeight();

        //the image has between 0 and 384px width.
        if (width <= MAX_PRINT_WIDTH) {
            return printImage(new PrintConfig(width, height, Alignment.CENTER), image);
        }
        //resizing the image to be printed if it is greater than 384px(max print length)
        int newHeight = ((height * MAX_PRINT_WIDTH) / width);
        return printImage(new PrintConfig(MAX_PRINT_WIDTH, newHeight, Alignment.CENTER), image);
    }

    /**
     * The not-ready placeholder reserves the id and a place in the queue. The worker stops at a
     * not-ready head, so requests added later wait behind it and print order is kept. The task
     * renders the HTML asynchronously and reports back to onHtml2BitmapCompleted with the same id.
     */
    public int printHtml(Context context, PrintConfig printConfig, String html, Boolean forceSingleLine) {
        if(!validatePrinter()){
            return -1;
        }

        printIdRequest++;

        int id = addPrintRequest(new PrintRequest(PrintRequest.Type.IMAGE, false));

        new Html2BitmapTask(context, html, printConfig, id, this, forceSingleLine).execute();
        return id;
    }

    public int printHtml(Context context, String html) throws PrinterException {
        if(!validatePrinter()){
            return -1;
        }

        PrintConfig printConfig = new PrintConfig();
        printConfig.setWidth(MAX_PRINT_WIDTH);

        return printHtml(context, printConfig, html, false);
    }

    /**
     * Putting a value under an existing key does not move it in a LinkedHashMap, so the finished
     * request stays where its placeholder was. The config holds the monochrome bitmap and the
     * request holds the bitmap as rendered.
     */
    @Override
    public void onHtml2BitmapCompleted(PrintConfig maxPrintConfig, Bitmap imageFromHtml, int id) {
        PictureConfig picConfig = new PictureConfig(DEFAULT_OFFSET, maxPrintConfig, getMonochromatic(imageFromHtml), sPreferences.getBoolean(keyOrientation, false));
        htmlIsOn = true;
        printRequests.put(id, new PrintRequest(id, PrintRequest.Type.IMAGE, picConfig, imageFromHtml, true));
        checkPendingRequests();
    }

    /**
     * Null headers and rows become empty lists, so an empty header row is still written. The table
     * is printed through printHtml at full paper width, and TableFormat only sets the CSS.
     */
    public int printTable(Context context, TableFormat format, List<String> headers, List<List<String>> rows) throws PrinterException {
        if(!validatePrinter()){
            return -1;
        }

        printIdRequest++;
        if (format == null) {
            format = new TableFormat();
        }

        if (headers == null) {
            headers = new ArrayList<>();
        }
        if (rows == null) {
            rows = new ArrayList<>();
        }
        String htmlString = buildHtmlCode(format, headers, rows);
        return printHtml(context, htmlString);

    }

    public int printTable(Context context, List<List<String>> rows) throws PrinterException {
        if(!validatePrinter()){
            return -1;
        }

        return printTable(context, new TableFormat(), new ArrayList<String>(), rows);
    }

    public int printTable(Context context, List<String> headers, List<List<String>> rows) throws PrinterException {
        if(!validatePrinter()){
            return -1;
        }

        return printTable(context, new TableFormat(), headers, rows);
    }

    /**
     * The receipt bitmap is stretched to 480 px wide with its height unchanged, then cut into
     * pieces, and each piece goes through printImageAutoResize, which brings it down to 384 px.
     * For example, a 480x300 piece prints at 384x240.
     */
    public int printXml(Receipt receipt) {
        if(!validatePrinter()){
            return -1;
        }

        Xml xml = new Xml();
        Bitmap bitmap = xml.generateBitmapByViewID(mContext.getApplicationContext(), receipt);
        int ID = 0;
        int bitmapHeight = bitmap.getHeight();

        bitmap = Bitmap.createScaledBitmap(bitmap, 480, bitmapHeight, false);

        ArrayList<Bitmap> images = Image.croppedImage(bitmap);

        // In inverted orientation the pieces are queued last piece first. The method returns the
        // id of the last piece queued, or 0 if there were no pieces, and a PrinterException is
        // rethrown unchecked.
        if (getPrinterOrientation().equals(OrientationType.INVERTED)) {
            for (int i = images.size() - 1; i >= 0; i--) {
                try {
                    ID = printImageAutoResize(getMonochromatic(images.get(i)));
                } catch (PrinterException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            for (Bitmap image : images) {
                try {
                    ID = printImageAutoResize(getMonochromatic(image));
                } catch (PrinterException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ID;
    }

    /**
     * The line count is stored as the configuration. There is no explicit wake-up: the worker is
     * signalled by addPrintRequest when the queue was empty, or reaches this request through its
     * own re-signal after earlier requests.
     */
    public int scrollPaper(int lines) {
        if(!validatePrinter()){
            return -1;
        }

        printIdRequest++;
        return addPrintRequest(new PrintRequest(printIdRequest, PrintRequest.Type.SCROLL, lines, lines, true));

    }

    /**
     * A one-line scroll is queued ahead of the cut. The cut does not raise the counter itself, and
     * the id passed to the constructor is replaced by the one addPrintRequest assigns.
     */
    public int cutPaper(CutType typeCut) {
        if(!validatePrinter()){
            return -1;
        }

        printer.scrollPaper(1);
        return addPrintRequest(new PrintRequest(printIdRequest, PrintRequest.Type.CUT, typeCut, typeCut, true));
    }

    public int printBarcode(BarcodeFormat barcodeFormat, String data) {
        if(!validatePrinter()){
            return -1;
        }

        printIdRequest++;
        BarcodeSize barcodeSize = calculateBarcodeSize(barcodeFormat);

        BarCodeConfig barcodeConfig = new BarCodeConfig(data, barcodeFormat, barcodeSize.width, barcodeSize.height, sPreferences.getBoolean(keyOrientation, false));

        int id = addPrintRequest(new PrintRequest(printIdRequest, PrintRequest.Type.BARCODE, barcodeConfig, data, true));

        checkPendingRequests();
        return id;
    }

    /**
     * Printer state 0 leads to a check of the paper sensor, where 0 means PAPER_RUNNING_OUT and
     * anything else means OK. States 1 and 2 map to OUT_OF_PAPER and OVERHEAT, and any other value
     * to UNKNOWN_ERROR.
     */
    public Status getStatus() throws PrinterException {
        if(!validatePrinter()){
            return Status.UNKNOWN_ERROR;
        }

        try {
            int generalStatus = printerSDK.getPrinterState();
            switch (generalStatus) {
                case 0:
                    int paperStatus = printerSDK.getPosPrintPaperState();
                    return paperStatus == 0 ? Status.PAPER_RUNNING_OUT : Status.OK;
                case 1:
                    return Status.OUT_OF_PAPER;
                case 2:
                    return Status.OVERHEAT;
                default:
                    return Status.UNKNOWN_ERROR;

            }

        } catch (RemoteException e) {
            throw new PrinterException(buildExceptionMessage(e));
        }
    }

    public int getPaperUsage() throws PrinterException {
        if(!validatePrinter()){
            return -1;
        }

        try {
            // Called with argument 1 here, while resetPaperUsage calls it with 0.
            return (int) printerSDK.getClearPrinterMileage(1);
        } catch (RemoteException e) {
            throw new PrinterException(buildExceptionMessage(e));
        }
    }

    /**
     * No validatePrinter check is made here. Any exception, including the one from a null
     * printerSDK, is rethrown as a PrinterException carrying its message.
     */
    public void resetPaperUsage() throws PrinterException {
        try {
            printerSDK.getClearPrinterMileage(0);
        } catch (Exception e) {
            throw new PrinterException(e.getMessage());
        }
    }

    public PrinterUtils getPrinterUtils() {
        return printerUtils;
    }


    /**
     * A thread with its own Looper: handleMessage runs on it, so requests are processed strictly
     * one after another.
     */
    private class PrintWorker extends Thread {
        Handler handler;

        public void run() {
            Looper.prepare();

            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {

                    if (!printRequests.isEmpty()) {

                        PrintRequest printRequest;

                        // getFirstRequest returns the oldest key. If the map changes during the
                        // lookup, this message is dropped.
                        try {
                            printRequest = printRequests.get(getFirstRequest());
                        } catch (ConcurrentModificationException e) {
                            Log.e("getFirstRequest", "Error to get first print request");
                            printRequest = null;
                        }


                        // A not-ready head is left in place. The next wake-up for it comes from
                        // onHtml2BitmapCompleted.
                        if (printRequest != null && printRequest.isReadyToPrint()) {

                            // While a deferred cut is pending, the message is ignored. The finish
                            // callback signals the worker again after it cuts.
                            if (!cutIsOn) {
                                // The flag is cleared before the job starts, so only this job's
                                // callback can end the wait. The 100 ms polling blocks the Looper,
                                // and messages that arrive meanwhile are queued behind it.
                                isPrinterFinish = false;
                                processRequest(printRequest);
                                while (!isPrinterFinish) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                                // Removes whatever is at the head now, which is the request just
                                // printed, since new requests only join at the tail.
                                printRequests.remove(getFirstRequest());
                                if (!printRequests.isEmpty()) {
                                    checkPendingRequests();
                                }

                                if (htmlIsOn) {
                                    checkPendingRequests();
                                    htmlIsOn = false;
                                }

                            }
                        } else {
                            isPrinterFinish = false;
                        }
                    }
                }
            };
            Looper.loop();
        }
    }

    private void processRequest(final PrintRequest printRequest) {
        try {

            // Each job starts from an empty template, opens the printer and applies the current
            // gray level, so a setPrinterGray call takes effect at the next job.
            template.clear();
            printerSDK.open();
            printerSDK.setPrinterGray(level);

            switch (printRequest.getType()) {
                case TEXT:
                    StringConfig stringConfig = (StringConfig) printRequest.getConfiguration();
                    template.add(stringConfig.getImageUnit());
                    break;
                case IMAGE:
                case HTML:
                case TABLE:
                case XML:
                    PictureConfig pictureConfig = (PictureConfig) printRequest.getConfiguration();
                    template.add(pictureConfig.getImageUnit());
                    break;
                case BARCODE:
                    BarCodeConfig barCodeConfig = (BarCodeConfig) printRequest.getConfiguration();
                    template.add(barCodeConfig.getImageUnit());
                    break;
                case SCROLL:
                    // SCROLL stores its count as the configuration, and each line adds a newline
                    // text unit of size 1. A count of zero or less adds nothing.
                    int qtdLines = (int) printRequest.getConfiguration();
                    for (int x = 0; x < qtdLines; x++) {
                        template.add(new TextUnit("\n", 1));
                    }
                    break;
                case CUT:
                    cutType = (CutType) printRequest.getConfiguration();
                    // The cut is done at once only when this is the sole queued request and the
                    // counter is 1. Otherwise cutIsOn defers it to this job's finish callback.
                    if (printRequests.size() == 1 && printIdRequest == 1) {
                        printerSDK.cuttingPaper(getCutting((cutType)));
                    } else {
                        cutIsOn = true;
                    }
            }

            // Even a CUT or an empty SCROLL sends the template bitmap, so a finish or error
            // callback always follows and releases the worker's wait.
            printerSDK.addRuiImage(template.getPrintBitmap(), 0);

            printerSDK.printRuiQueue(new AidlPrinterListener.Stub() {
                @Override
                public void onPrintFinish() throws RemoteException {
                    try {
                        isPrinterFinish = true;
                        if (cutIsOn) {
                            printerSDK.cuttingPaper(getCutting(cutType));
                            cutIsOn = false;
                            if (!printRequests.isEmpty()) {
                                checkPendingRequests();
                            }
                        } else {
                            nextRequestOrClose();
                        }
                        listener.onPrinterSuccessful(printRequest.getId());
                    } catch (Exception e) {
                        handleException(printRequest.getId(), e);
                    }
                }

                @Override
                public void onError(int errorCode) throws RemoteException {
                    try {
                        // The device error code is wrapped in a RemoteException so that
                        // handleException formats it like any other failure.
                        throw new RemoteException("Erro durante a impressão: " + errorCode);
                    } catch (Exception e) {
                        // After reporting the error, the worker is released and the queue moves
                        // on, so one failed job does not stop the following ones.
                        handleException(printRequest.getId(), e);
                        isPrinterFinish = true;
                        nextRequestOrClose();
                    }
                }
            });

        } catch (RemoteException e) {
            // No printer callback comes for a request that failed here, so the worker is let go.
            isPrinterFinish = true;
            handleException(printRequest.getId(), e);
        }
        // Runs on the worker thread, so this message is handled only after the current
        // handleMessage returns.
        checkPendingRequests();
    }

    private Bitmap getMonochromatic(Bitmap imageBitmap) {
        return printerUtils.toMonochromatic(imageBitmap, 0.9);
    }

    /**
     * apply() writes the value in the background, and getPrinterOrientation reads it back from the
     * same preferences object.
     */
    public void setPrinterOrientation(OrientationType orientation) {
        if (orientation == OrientationType.INVERTED) {
            sPreferences.edit().putBoolean(keyOrientation, true).apply();
        } else {
            sPreferences.edit().putBoolean(keyOrientation, false).apply();
        }
    }

    public OrientationType getPrinterOrientation() {
        return sPreferences.getBoolean(keyOrientation, false) ? OrientationType.INVERTED : OrientationType.DEFAULT;
    }

    /**
     * Any value other than PAPER_FULL_CUT, null included, maps to CUTTING_MODE_HALT.
     */
    private PrintCuttingMode getCutting(CutType type) {
        if (type == CutType.PAPER_FULL_CUT) {
            return PrintCuttingMode.CUTTING_MODE_FULL;
        } else {
            return PrintCuttingMode.CUTTING_MODE_HALT;
        }
    }

    /**
     * The exception message appears twice, in the first part and after "Error code". For example,
     * message "X" with no cause gives "X - Cause:  - Error code: X".
     */
    private String buildExceptionMessage(RemoteException e) {
        return e.getMessage() + " - Cause: " + (e.getCause() != null ? e.getCause().getMessage() : "") +
                " - Error code: " + e.getMessage();
    }

    /**
     * The head from buildHtmlHead goes first, then one header row, even when it is empty, then one
     * tr per row with one td per cell. Text is appended as given.
     */
    private String buildHtmlCode(TableFormat tableFormat, List<String> headers, List<List<String>> rows) {
        StringBuilder html = new StringBuilder();

        html.append(buildHtmlHead(tableFormat));

        html.append("<body><table>");

        html.append("<tr>");
        for (String header : headers) {
            html.append("<th>").append(header).append("</th>");
        }
        html.append("</tr>");
        for (List<String> row : rows) {
            html.append("<tr>");
            for (String column : row) {
                html.append("<td>").append(column).append("</td>");
            }
            html.append("</tr>");
        }

        html.append("</table></body>");

        html.append(" </html> ");

        return html.toString();
    }

    /**
     * Only the header and row alignments and the font size, written in px, come from TableFormat.
     * The rest of the style is fixed.
     */
    private String buildHtmlHead(TableFormat tableFormat) {
        return "<!DOCTYPE html><html><head> " +
                "<meta charset='UTF-8'>" +
                "<style type='text/css'>" +
                "      h6 { font-size: 50%; }" +
                "      h5 { font-size: 80%; }" +
                "      h4 { font-size: 100%; }" +
                "      h3 { font-size: 150%; }" +
                "      h2 { font-size: 200%; }" +
                "      h1 { font-size: 250%; }" +
                "      right { float:right; }" +
                "      left { float:left; }" +
                "      hr { border-top: 2px solid black; }" +
                "      table { width: 100%; margin-bottom: 1rem;" +
                "              display: table; border-spacing: 3px;}" +
                "      th {text-align: " + tableFormat.getHeaderAlignment() + "; vertical-align: middle;}" +
                "      td {text-align: " + tableFormat.getRowAlignment() + "; vertical-align: middle;}" +
                "      body { font-size: " + tableFormat.getFontSize() + "px; font-family: sans serif}" +
                "</style>" +
                "</head>";
    }

    /**
     * Sizes in pixels. FULL_PAPER gives 384x192 for 1D and 384x384 for 2D. HALF_PAPER gives 192x96
     * and 192x192. Any other size gives 96x48 and 96x96. 1D codes are half as tall as they are
     * wide, and 2D codes are square.
     */
    private BarcodeSize calculateBarcodeSize(BarcodeFormat barcodeFormat) {
        BarcodeSize barcodeSize = new BarcodeSize();

        String size = barcodeFormat.getSize().toString();
        BarcodeType.Type codeType = BarcodeType.getType(barcodeFormat.getBarCodeType());

        if (size.equals(BarcodeFormat.Size.FULL_PAPER.toString())) {
            if (codeType.equals(BarcodeType.Type.TYPE_1D)) {
                barcodeSize.width = MAX_PRINT_WIDTH;
                barcodeSize.height = 192;
            } else {//2D
                barcodeSize.width = MAX_PRINT_WIDTH;
                barcodeSize.height = MAX_PRINT_WIDTH;
            }
        } else if (size.equals(BarcodeFormat.Size.HALF_PAPER.toString())) {
            if (codeType.equals(BarcodeType.Type.TYPE_1D)) {
                barcodeSize.width = 192;
                barcodeSize.height = 96;
            } else {//2D
                barcodeSize.width = 192;
                barcodeSize.height = 192;
            }
        } else {//MINIMUM
            if (codeType.equals(BarcodeType.Type.TYPE_1D)) {
                barcodeSize.width = 96;
                barcodeSize.height = 48;
            } else {//2D
                barcodeSize.width = 96;
                barcodeSize.height = 96;
            }
        }
        return barcodeSize;
    }

    /**
     * Wakes the worker for the next request or, once the queue is empty, closes the printer and
     * resets the counter. It holds the queue's lock, so no request is added in between.
     */
    private void nextRequestOrClose() throws RemoteException {
        synchronized (printRequests) {
            if (!printRequests.isEmpty()) {
                checkPendingRequests();
            } else {
                printerSDK.close();
                printIdRequest = 0;
            }
        }
    }

    /**
     * Posts only when something is queued. The handler is never null here, because getInstance
     * waits for it before returning an instance.
     */
    private void checkPendingRequests() {
        if (!printRequests.isEmpty()) {
            printWorker.handler.sendMessage(new Message());
        }
    }


    /**
     * The id is the counter before the increment, and the modulo keeps it below Integer.MAX_VALUE.
     * Both branches store the request, but only a request added to an empty queue wakes the
     * worker, and it does so while still holding the lock.
     */
    private int addPrintRequest(PrintRequest printRequest) {
        if(!validatePrinter()){
            return -1;
        }

        int id;

        synchronized (printRequests) {
            id = (printIdRequest++) % Integer.MAX_VALUE;
            if (printIdRequest != 0 && printRequests.isEmpty()) {
                printRequest.setId(id);
                printRequests.put(printRequest.getId(), printRequest);
                checkPendingRequests();
            } else {
                printRequest.setId(id);
                printRequests.put(printRequest.getId(), printRequest);
            }
        }
        return id;

    }

    /**
     * The first key of the LinkedHashMap is the oldest queued request. It returns 0 for an empty
     * map, and whatever id was already read if an exception occurs.
     */
    private Integer getFirstRequest() {
        Integer returnID = null;
        try {
            synchronized (printRequests) {
                returnID = !printRequests.isEmpty() ? printRequests.keySet().iterator().next() : null;
                return returnID == null ? 0 : returnID;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnID;
        }
    }


    /**
     * The error code passed on is the exception's hashCode, not a device code. The messages that
     * match the two Ret constants get fixed descriptions, and any other message is passed on with
     * its cause's message. Clearing cutIsOn drops any pending cut.
     */
    private void handleException(int id, Exception e) {
        int errorCode = e.hashCode();
        String errorCause = e.getCause() != null ? e.getCause().getMessage() : "";
        if (Ret.PRNTR_OUT_OF_PAPER.equals(e.getMessage())) {
            listener.onPrinterError(new PrinterError(id, errorCode, PrinterErrorCode.PRINTER_OUT_OF_PAPER.getDescription()));
        } else if (Ret.PRNTR_NOT_READY.equals(e.getMessage())) {
            listener.onPrinterError(new PrinterError(id, errorCode, PrinterErrorCode.PRINTER_NOT_READY.getDescription()));
        } else {
            listener.onPrinterError(new PrinterError(id, errorCode, e.getMessage() + " " + errorCause));
        }
        cutIsOn = false;
        e.printStackTrace();
    }


    /**
     * Plain holder filled by calculateBarcodeSize and read by printBarcode.
     */
    public class BarcodeSize {
        int width;
        int height;
    }

    /**
     * The listener is static, so it replaces the one passed to getInstance for every caller.
     */
    public void setListener(Listener listener) {
        Printer.listener = listener;
    }

    /**
     * LOW, MEDIUM and HIGH map to levels 0, 3 and 6. The level is sent with the next job that
     * starts.
     */
    public void setPrinterGray(Gray gray) {
        switch (gray) {
            case LOW:
                level = 0;
                break;
            case MEDIUM:
                level = 3;
                break;
            case HIGH:
                level = 6;
                break;
            default:
                break;
        }
    }

    /**
     * Both methods are called from inside the printer service callbacks or from handleException,
     * with the id that addPrintRequest assigned.
     */
    public interface Listener{
        void onPrinterSuccessful(int requestID);
        void onPrinterError(PrinterError error);
    }

    /**
     * False when the device service gave no print manager.
     */
    private boolean validatePrinter(){
        return printerSDK != null;
    }

}
