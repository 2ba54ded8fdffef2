/*
 * Front end for the device's barcode decoder. A single lazily created instance owns one Scanner.
 * Each scan request resets the requested code types and settings, fills them from the overload's
 * arguments and hands them to Scanner.startCodeScanner. Scanner translates the code type names
 * here into the decoder's own names, and a decoded value comes back to the calling Activity
 * through onActivityResult under the extra "content". The Febraban path fixes the type to ITF and
 * single-scan mode and draws the camera preview on a supplied SurfaceView.
 */
package br.com.alvonia.easylayer.codescanner;

import android.app.Activity;
import android.os.Build;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CodeScanner {
    public static final String ALL_CODE_TYPES = null;
    public static final String AZTEC = "AZTEC";
    public static final String CODABAR = "CODABAR";
    public static final String CODE_128 = "CODE_128";
    public static final String CODE_39 = "CODE_39";
    public static final String CODE_93 = "CODE_93";
    public static final String DATA_MATRIX = "DATA_MATRIX";
    public static final String EAN_13 = "EAN_13";
    public static final String EAN_8 = "EAN_8";
    public static final String ITF = "ITF";
    public static final String MAXICODE = "MAXICODE";
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final String PDF_417 = "PDF_417";
    public static final String QR_CODE = "QR_CODE";
    public static final String RSS_14 = "RSS_14";
    public static final String RSS_EXPANDED = "RSS_EXPANDED";
    public static final String UPC_A = "UPC_A";
    public static final String UPC_E = "UPC_E";
    public static final String UPC_EAN_EXTENSION = "UPC_EAN_EXTENSION";
    /**
     * RSS_14 and RSS_EXPANDED have no mapping in Scanner.getCodes and add nothing to a request, so
     * a full request (this list plus SCAN_2D) becomes 14 decoder names.
     */
    public static final Collection<String> SCAN_1D = Arrays.asList("UPC_A", "UPC_E", "EAN_8", EAN_13, RSS_14, CODE_39, CODE_93, CODE_128, ITF, RSS_14, RSS_EXPANDED, CODABAR);
    public static final Collection<String> SCAN_2D = Arrays.asList(AZTEC, QR_CODE, DATA_MATRIX, MAXICODE, PDF_417);
    /**
     * Kept in a static field and never reset here, so the Scanner built for the first accepted
     * Activity serves every later call.
     */
    private static CodeScanner INSTANCE = null;
    private Scanner scanner = null;
    private Collection<String> codeTypes = null;
    private ScanConfig scanConfig = null;

    /**
     * Returns null unless Build.MANUFACTURER equals "Alvonia" exactly. Only the first Activity
     * passed is used to initialise the device service; later ones are ignored.
     */
    public static CodeScanner getInstance(Activity activity) {
        if (INSTANCE == null && Build.MANUFACTURER.equals("Alvonia")) {
            INSTANCE = new CodeScanner(activity);
        }
        return INSTANCE;
    }

    /**
     * Creating the Scanner initialises the device service with this Activity and binds its camera
     * manager.
     */
    private CodeScanner(Activity activity) {
        this.scanner = new Scanner(activity);
        clearBufferCodeBar();
    }

    /**
     * Every overload starts from an empty type list and a fresh default ScanConfig, so settings
     * from an earlier scan never carry over.
     */
    public void scanCode(Activity activity) {
        clearBufferCodeBar();
        this.codeTypes = new ArrayList();
        this.codeTypes.addAll(SCAN_1D);
        this.codeTypes.addAll(SCAN_2D);
        startCodeScanner(activity);
    }

    /**
     * A null codeType equals ALL_CODE_TYPES and requests every type; any other value becomes a
     * single entry, and names Scanner cannot map are dropped there.
     */
    public void scanCode(Activity activity, String codeType) {
        clearBufferCodeBar();
        addCodeType(codeType);
        startCodeScanner(activity);
    }

    /**
     * The caller's collection is stored by reference; startCodeScanner copies it only when it is
     * not a List.
     */
    public void scanCode(Activity activity, Collection<String> codeTypes) {
        clearBufferCodeBar();
        this.codeTypes = codeTypes;
        startCodeScanner(activity);
    }

    /**
     * The supplied ScanConfig replaces the default only after the reset, so its settings are the
     * ones used for this scan.
     */
    public void scanCode(Activity activity, ScanConfig scanConfig, String codeType) {
        clearBufferCodeBar();
        addCodeType(codeType);
        this.scanConfig = scanConfig;
        startCodeScanner(activity);
    }

    public void scanCode(Activity activity, ScanConfig scanConfig, Collection<String> codeTypes) {
        clearBufferCodeBar();
        this.codeTypes = codeTypes;
        this.scanConfig = scanConfig;
        startCodeScanner(activity);
    }

    /**
     * Only this path passes a SurfaceView with isFebraban true, so the preview and guide line are
     * drawn only here.
     */
    public void scanCodeFebraban(Activity activity, SurfaceView surfaceView) {
        clearBufferCodeBar();
        this.codeTypes = List.of("ITF");
        startCodeScannerFebraban(activity, surfaceView);
    }

    public void stopService() {
        this.scanner.stopService();
    }

    private void startCodeScanner(Activity activity) {
        // Callers may pass any Collection, not only a List
        List<String> list = this.codeTypes == null || this.codeTypes instanceof List ? (List) this.codeTypes : new ArrayList<>(this.codeTypes);
        this.scanner.startCodeScanner(activity, null, list, this.scanConfig, false);
    }

    /**
     * Builds its own ITF-only list and a single-scan config, so code types and settings from
     * earlier calls play no part here.
     */
    private void startCodeScannerFebraban(Activity activity, SurfaceView surfaceView) {
        ArrayList itfOnly = new ArrayList();
        itfOnly.add("ITF");
        this.scanConfig = new ScanConfig();
        this.scanConfig.setScanMode(ScanMode.MODE_SINGLE_SCAN_CODE);
        this.scanner.startCodeScanner(activity, surfaceView, itfOnly, this.scanConfig, true);
    }

    private void addCodeType(String codeType) {
        // ALL_CODE_TYPES asks for every type, as scanCode(activity) does.
        if (codeType == ALL_CODE_TYPES) {
            this.codeTypes.addAll(SCAN_1D);
            this.codeTypes.addAll(SCAN_2D);
        } else {
            this.codeTypes.add(codeType);
        }
    }

    private void clearBufferCodeBar() {
        this.codeTypes = new ArrayList();
        this.scanConfig = new ScanConfig();
    }
}
