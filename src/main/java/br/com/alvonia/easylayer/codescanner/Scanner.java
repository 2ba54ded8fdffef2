/*
 * Wraps the device service's camera decoder. The constructor initialises the service and stores
 * its camera manager in a static field. startCodeScanner turns a type list and ScanConfig into a
 * DecodeParameter and starts decoding with a callback, and stopService stops it. Results are
 * relayed by launching SetActivity, which returns them to the caller's Activity. On the Febraban
 * path with a SurfaceView, each preview frame is converted from raw 8-bit data to a Bitmap and
 * drawn centred, with a red line toggled by a main-thread Handler.
 */
package br.com.alvonia.easylayer.codescanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import br.com.alvonia.easylayer.utils.BitmapUtils;

import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.aidl.camera.AidlDecodeCallBack;
import com.topwise.cloudpos.aidl.camera.DecodeMode;
import com.topwise.cloudpos.aidl.camera.DecodeParameter;
import com.topwise.cloudpos.service.DeviceServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Scanner {
    /**
     * Static and overwritten by each new Scanner, so every instance and callback uses the most
     * recently bound manager.
     */
    private static AidlCameraScanCode mDecodeManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by onPreviewFrame and flipped by the runnable that startBlinkingLine posts.
     */
    private boolean showLine = true;
    /**
     * Every decoder type name known here; whatever a request does not map to goes into the
     * no-support list.
     */
    private List<String> allCodes = Arrays.asList("AZTEC", "C11", "C128", "C39", "C93", "Codabar", "CODEBLOCK F", "DATA MATRIX", "EAN-13", "EAN-8", "GS1 DATABAR", "HAXIN", "HK25", "I25", "MATRIX 25", "MAXICODE", "MICROPDF", "MSI", "NEC25", "PDF417", "POSTAL", "QR CODE", "STRAIGHT 25", "TELEPEN", "TRIOPTIC", "UPC-A", "UPC-E");

    public Scanner(Activity activity) {
        DeviceServiceManager.getInstance().init(activity);
        mDecodeManager = DeviceServiceManager.getInstance().getCameraManager();
    }

    public void startCodeScanner(Activity activity, SurfaceView surfaceView, List<String> codeTypes, ScanConfig scanConfig, boolean isFebraban) {
        try {
            DecodeParameter decodeParameter = getDecodeParameter(scanConfig, codeTypes);
            mDecodeManager.playDecodeSucLight();
            mDecodeManager.setFlashLevel(scanConfig.getFlashLevel());
            mDecodeManager.setExposureValue(255);
            mDecodeManager.setDecodeLibrary(0);
            // Both conditions are needed, matching the check in onPreview; a SurfaceView without
            // isFebraban gets no preview.
            if (surfaceView != null && isFebraban) {
                startBlinkingLine();
                mDecodeManager.setPreviewEnable(true);
            }
            mDecodeManager.startDecode(decodeParameter, new AidlDecodeCallBack.Stub() {
                @Override
                public void onResult(String result) throws RemoteException {
                    // A null result is ignored; otherwise it goes to SetActivity with request code
                    // 0, so the caller reads it in onActivityResult as the extra "content".
                    if (result != null) {
                        Scanner.mDecodeManager.playDecodeSucLight();
                        Intent intent = new Intent(activity, SetActivity.class);
                        intent.putExtra("result", result);
                        activity.startActivityForResult(intent, 0);
                    }
                }

                @Override
                public void onError(int code) throws RemoteException {
                    // AIDL callbacks run on a binder thread, so the toast is posted through
                    // runOnUiThread; the error code itself is not shown.
                    activity.runOnUiThread(() -> Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onPreview(byte[] data, int width, int height) throws RemoteException {
                    if (surfaceView == null || !isFebraban) {
                        return;
                    }
                    Scanner.this.onPreviewFrame(surfaceView.getHolder(), data, width, height);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one frameWidth×frameHeight raw 8-bit frame centred on the surface, with an optional red guide line. Null
     * input, a failed conversion or a surface that is not ready skips the frame.
     */
    public void onPreviewFrame(SurfaceHolder surfaceHolder, byte[] frame, int frameWidth, int frameHeight) {
        if (frame == null || surfaceHolder == null) {
            return;
        }
        // A null array or Bitmap from BitmapUtils ends the frame with a log entry and nothing
        // drawn.
        int[] transformRAW8ToRGB = BitmapUtils.transformRAW8ToRGB(frame, frameWidth, frameHeight, 0);
        if (transformRAW8ToRGB == null) {
            Log.e("CameraDialogFragment", "transformRAW8ToRGB returned null");
            return;
        }
        Bitmap transformRGBToBMP = BitmapUtils.transformRGBToBMP(transformRAW8ToRGB, frameWidth, frameHeight);
        if (transformRGBToBMP == null) {
            Log.e("CameraDialogFragment", "transformRGBToBMP returned null");
            return;
        }
        Canvas lockCanvas = surfaceHolder.lockCanvas();
        if (lockCanvas == null) {
            Log.e("CameraDialogFragment", "lockCanvas returned null");
            // The Bitmap is recycled on this early exit as well, because the normal path recycles
            // it only after posting.
            transformRGBToBMP.recycle();
            return;
        }
        try {
            // Clearing first keeps the previous frame from showing around a smaller one.
            lockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int width = lockCanvas.getWidth();
            int height = lockCanvas.getHeight();
            int centerX = width / 2;
            int centerY = height / 2;
            // Draw the frame centered on the surface
            Rect rect = new Rect(centerX - (frameWidth / 2), centerY - (frameHeight / 2), centerX + (frameWidth / 2), centerY + (frameHeight / 2));
            lockCanvas.drawBitmap(transformRGBToBMP, new Rect(0, 0, frameWidth, frameHeight), rect, new Paint());
            if (this.showLine) {
                Paint linePaint = new Paint();
                linePaint.setColor(Color.RED);
                linePaint.setStrokeWidth(5.0f);
                // The line runs at the canvas's vertical centre, the same height as the centre of
                // the drawn frame.
                float lineY = height / 2.0f;
                lockCanvas.drawLine(0.0f, lineY, width, lineY, linePaint);
            }
        } finally {
            // Posting in finally keeps the surface from staying locked if a draw call throws.
            surfaceHolder.unlockCanvasAndPost(lockCanvas);
        }
        transformRGBToBMP.recycle();
    }

    // Toggles the guide line: shown for 4 s, hidden for 1 s
    private void startBlinkingLine() {
        // The first run happens at once and flips showLine from true to false. The line is then
        // hidden for 1 s, shown for 4 s, and so on.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Scanner.this.showLine = !Scanner.this.showLine;
                Scanner.this.handler.postDelayed(this, Scanner.this.showLine ? 4000L : 1000L);
            }
        }, 0L);
    }

    private DecodeMode getMode(ScanMode scanMode) {
        // A null scanMode throws NullPointerException at the switch; the default branch is reached
        // only if ScanMode gains a constant.
        switch (scanMode) {
            case MODE_DEFAULT:
                return DecodeMode.MODE_DEFAULT;
            case MODE_CONTINUE_SCAN_CODE:
                return DecodeMode.MODE_CONTINUE_SCAN_CODE;
            case MODE_SINGLE_SCAN_CODE:
                return DecodeMode.MODE_SINGLE_SCAN_CODE;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    private DecodeParameter getDecodeParameter(ScanConfig scanConfig, List<String> codeTypes) {
        DecodeParameter decodeParameter = new DecodeParameter();
        List<String> codes = getCodes(codeTypes);
        // Example: a request for ITF alone gives codes ["I25"] and leaves the other 26 names of
        // allCodes in the no-support list.
        ArrayList noSupportCodes = new ArrayList(this.allCodes);
        noSupportCodes.removeAll(codes);
        // The setters chain on the DecodeParameter; the long timeout is narrowed to int and the
        // auto-detect flag becomes 1 or 0.
        decodeParameter.setDecodeMode(getMode(scanConfig.getScanMode())).setDecodeIntervalTime(scanConfig.getIntervalTime()).setFlashLightTimeout(scanConfig.getFlashLightTimeout()).setDecodeSingleTimeout((int) scanConfig.getTimeout()).setSupportCodeTypeList(codes).setNoSupportCodeTypeList(noSupportCodes).setAutoDetect(scanConfig.isAutoDetect() ? 1 : 0);
        return decodeParameter;
    }

    public void stopService() {
        try {
            mDecodeManager.stopDecode();
        } catch (RemoteException e) {
            // Failure is only logged; the caller gets no signal.
            Log.e("StopServiceScan", String.valueOf(e.getMessage()));
        }
    }

    // Maps CodeScanner code type names to the decoder's names; unknown types are skipped
    private List<String> getCodes(List<String> codeTypes) {
        // Output order follows the input and duplicates are kept. A null codeTypes list throws
        // NullPointerException at forEach, and a null entry throws at the string switch.
        final ArrayList arrayList = new ArrayList();
        codeTypes.forEach(codeType -> {
            switch (codeType) {
                case CodeScanner.CODE_128:
                    arrayList.add("C128");
                    break;
                case CodeScanner.PDF_417:
                    arrayList.add("PDF417");
                    break;
                case CodeScanner.DATA_MATRIX:
                    arrayList.add("DATA MATRIX");
                    break;
                case CodeScanner.QR_CODE:
                    arrayList.add("QR CODE");
                    break;
                case CodeScanner.EAN_8:
                    arrayList.add("EAN-8");
                    break;
                case CodeScanner.AZTEC:
                    arrayList.add("AZTEC");
                    break;
                case CodeScanner.UPC_A:
                    arrayList.add("UPC-A");
                    break;
                case CodeScanner.UPC_E:
                    arrayList.add("UPC-E");
                    break;
                case CodeScanner.MAXICODE:
                    arrayList.add("MAXICODE");
                    break;
                case CodeScanner.CODABAR:
                    arrayList.add("Codabar");
                    break;
                case CodeScanner.CODE_39:
                    arrayList.add("C39");
                    break;
                case CodeScanner.CODE_93:
                    arrayList.add("C93");
                    break;
                case CodeScanner.EAN_13:
                    arrayList.add("EAN-13");
                    break;
                case CodeScanner.ITF:
                    arrayList.add("I25");
                    break;
                default:
                    break;
            }
        });
        return arrayList;
    }
}
