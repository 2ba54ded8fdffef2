// Stand-in for the Topwise device's camera code scanner (a device, not served): plain. What the
// camera sees is the code images put in the folder that the system property FOLDER names; it takes
// each one in turn (name order), deletes it, and decodes it with zxing.
package com.topwise.cloudpos.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCodeListener;
import com.topwise.cloudpos.aidl.camera.AidlDecodeCallBack;
import com.topwise.cloudpos.aidl.camera.DecodeMode;
import com.topwise.cloudpos.aidl.camera.DecodeParameter;
import com.topwise.cloudpos.data.AidlScanParam;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class Camera extends AidlCameraScanCode.Stub {
    /** System property naming the folder of code images the camera sees (default target/camera). */
    public static final String FOLDER = "topwise.camera.dir";
    /** Error code of a single decode that saw no code before its timeout. */
    public static final int ERROR_TIMEOUT = -1;

    /** The decoder's code type names that zxing reads. */
    private static final Map<String, BarcodeFormat> FORMATS = Map.ofEntries(
            Map.entry("AZTEC", BarcodeFormat.AZTEC), Map.entry("C128", BarcodeFormat.CODE_128),
            Map.entry("C39", BarcodeFormat.CODE_39), Map.entry("C93", BarcodeFormat.CODE_93),
            Map.entry("Codabar", BarcodeFormat.CODABAR), Map.entry("DATA MATRIX", BarcodeFormat.DATA_MATRIX),
            Map.entry("EAN-13", BarcodeFormat.EAN_13), Map.entry("EAN-8", BarcodeFormat.EAN_8),
            Map.entry("GS1 DATABAR", BarcodeFormat.RSS_14), Map.entry("I25", BarcodeFormat.ITF),
            Map.entry("MAXICODE", BarcodeFormat.MAXICODE), Map.entry("PDF417", BarcodeFormat.PDF_417),
            Map.entry("QR CODE", BarcodeFormat.QR_CODE), Map.entry("UPC-A", BarcodeFormat.UPC_A),
            Map.entry("UPC-E", BarcodeFormat.UPC_E));

    private volatile Thread decoding;
    private volatile boolean preview;

    /** What a decode reports to its caller. */
    private interface Report {
        void result(String text) throws RemoteException;

        void timeout() throws RemoteException;

        void preview(byte[] frame, int width, int height) throws RemoteException;
    }

    @Override
    public void startDecode(DecodeParameter parameter, AidlDecodeCallBack callBack) {
        boolean single = parameter.getDecodeMode() != DecodeMode.MODE_CONTINUE_SCAN_CODE;
        start(parameter.getDecodeSingleTimeout(), parameter.getDecodeIntervalTime(), single,
                formats(parameter.getSupportCodeTypeList()), new Report() {
                    @Override
                    public void result(String text) throws RemoteException {
                        callBack.onResult(text);
                    }

                    @Override
                    public void timeout() throws RemoteException {
                        callBack.onError(ERROR_TIMEOUT);
                    }

                    @Override
                    public void preview(byte[] frame, int width, int height) throws RemoteException {
                        callBack.onPreview(frame, width, height);
                    }
                });
    }

    @Override
    public void scanCode(Bundle bundle, AidlCameraScanCodeListener listener) {
        AidlScanParam param = (AidlScanParam) bundle.getSerializable("scanCode");
        start(param.getTimeout(), 0, true, EnumSet.allOf(BarcodeFormat.class), new Report() {
            @Override
            public void result(String text) throws RemoteException {
                listener.onResult(text);
            }

            @Override
            public void timeout() throws RemoteException {
                listener.onTimeout();
            }

            @Override
            public void preview(byte[] frame, int width, int height) {
            }
        });
    }

    @Override
    public void stopDecode() {
        decoding = null;
    }

    @Override
    public void stopScan() {
        decoding = null;
    }

    @Override
    public void setFlashLevel(int level) {
    }

    @Override
    public void setExposureValue(int value) {
    }

    @Override
    public void setDecodeLibrary(int library) {
    }

    @Override
    public void setPreviewEnable(boolean enable) {
        preview = enable;
    }

    @Override
    public void playDecodeSucLight() {
    }

    private static Set<BarcodeFormat> formats(List<String> names) {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if (names == null) return EnumSet.allOf(BarcodeFormat.class);
        for (String name : names) if (FORMATS.containsKey(name)) formats.add(FORMATS.get(name));
        return formats;
    }

    /**
     * Looks at the folder until stopped: a single decode ends with its first code or its timeout;
     * a continuous one waits intervalMs after each code and goes on.
     */
    private void start(long timeoutMs, long intervalMs, boolean single, Set<BarcodeFormat> formats, Report report) {
        Thread thread = new Thread(() -> {
            long end = System.currentTimeMillis() + timeoutMs;
            try {
                while (decoding == Thread.currentThread()) {
                    String text = next(formats, report);
                    if (text != null && decoding == Thread.currentThread()) {
                        report.result(text);
                        if (single) break;
                        Thread.sleep(intervalMs);
                    } else if (single && System.currentTimeMillis() > end) {
                        report.timeout();
                        break;
                    } else {
                        Thread.sleep(50);
                    }
                }
            } catch (RemoteException | InterruptedException e) {
                // The caller went away: the decode ends.
            }
            if (decoding == Thread.currentThread()) decoding = null;
        }, "topwise-camera");
        decoding = thread;
        thread.setDaemon(true);
        thread.start();
    }

    /** Takes the next image in the folder and decodes it: its text, or null. */
    private String next(Set<BarcodeFormat> formats, Report report) throws RemoteException {
        File[] images = new File(System.getProperty(FOLDER, "target/camera")).listFiles(File::isFile);
        if (images == null || images.length == 0) return null;
        Arrays.sort(images);
        BufferedImage image;
        try {
            image = ImageIO.read(images[0]);
        } catch (Exception e) {
            image = null;
        }
        images[0].delete();
        if (image == null) return null;
        int width = image.getWidth();
        int height = image.getHeight();
        LuminanceSource source = new RGBLuminanceSource(width, height, image.getRGB(0, 0, width, height, null, 0, width));
        if (preview) report.preview(source.getMatrix(), width, height);
        if (formats.isEmpty()) return null;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
