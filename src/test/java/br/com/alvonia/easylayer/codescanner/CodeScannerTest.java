/*
 * Drives CodeScanner under Robolectric: each test starts a scan from the Tela activity, shows the
 * camera a code of a given format through mostrarCodigo, and checks what Tela received.
 * Camera.FOLDER points at a temporary folder for each test before the activity is built, and the
 * scanner is stopped after every test so the next one starts clean.
 */
package br.com.alvonia.easylayer.codescanner;

import static br.com.alvonia.easylayer.EasylayerExample.entregarResultado;
import static com.fenvotec.sammiautopre.Launcher.mostrarCodigo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.DeadObjectException;
import android.view.SurfaceView;

import br.com.alvonia.easylayer.EasylayerExample.Tela;
import br.com.alvonia.easylayer.databinding.FebrabanDialogBinding;

import com.fenvotec.sammiautopre.Launcher;
import com.google.zxing.BarcodeFormat;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.service.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** The code scanner on the stand-in camera: each text comes back to the caller through SetActivity. */
@RunWith(RobolectricTestRunner.class)
public class CodeScannerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Tela tela;
    private CodeScanner scanner;

    @Before
    public void setUp() {
        Launcher.startDevice();
        System.setProperty(Camera.FOLDER, folder.getRoot().getPath());
        tela = Robolectric.buildActivity(Tela.class).setup().get();
        // getInstance is handed the activity that receives the scan results.
        scanner = CodeScanner.getInstance(tela);
    }

    @After
    public void tearDown() {
        scanner.stopService();
    }

    /** Starts the scan, then shows the camera the code: the content that came back, or null. */
    private String ler(Runnable scan, BarcodeFormat format, String text, long ms) throws Exception {
        scan.run();
        mostrarCodigo(format, text);
        // lidos is read only when entregarResultado reports a result within ms, so a scan that
        // yields nothing returns null instead of reading lidos.
        return entregarResultado(tela, ms) ? tela.lidos.take() : null;
    }

    @Test
    public void eachScanFormBringsTheCodeBack() throws Exception {
        // One single-scan config is reused by all the overloads below that take a config.
        ScanConfig single = new ScanConfig();
        single.setScanMode(ScanMode.MODE_SINGLE_SCAN_CODE);
        // Each line uses another scanCode overload: no types, one type, a list, all types, then
        // the config forms with all types, one type and a set; the format shown always matches one
        // that was asked for.
        assertEquals("todos", ler(() -> scanner.scanCode(tela), BarcodeFormat.QR_CODE, "todos", 5000));
        assertEquals("5901234123457", ler(() -> scanner.scanCode(tela, CodeScanner.EAN_13), BarcodeFormat.EAN_13, "5901234123457", 5000));
        assertEquals("lista", ler(() -> scanner.scanCode(tela, Arrays.asList(CodeScanner.QR_CODE, CodeScanner.CODE_128)),
                BarcodeFormat.CODE_128, "lista", 5000));
        assertEquals("todos", ler(() -> scanner.scanCode(tela, CodeScanner.ALL_CODE_TYPES), BarcodeFormat.DATA_MATRIX, "todos", 5000));
        assertEquals("todos", ler(() -> scanner.scanCode(tela, single, CodeScanner.ALL_CODE_TYPES), BarcodeFormat.AZTEC, "todos", 5000));
        assertEquals("config", ler(() -> scanner.scanCode(tela, single, CodeScanner.QR_CODE), BarcodeFormat.QR_CODE, "config", 5000));
        assertEquals("CONJUNTO", ler(() -> scanner.scanCode(tela, single, new HashSet<>(Collections.singleton(CodeScanner.CODE_39))),
                BarcodeFormat.CODE_39, "CONJUNTO", 5000));
    }

    @Test
    public void febrabanReadsTheItfCode() throws Exception {
        // The preview comes from an inflated layout that is never attached to the screen.
        SurfaceView preview = FebrabanDialogBinding.inflate(tela.getLayoutInflater()).febrabanPreview;
        // A 44-digit ITF code, compared whole.
        String boleto = "23791234500000100009876543210987654321098765";
        assertEquals(boleto, ler(() -> scanner.scanCodeFebraban(tela, preview), BarcodeFormat.ITF, boleto, 5000));
    }

    @Test
    public void aTypeNotAskedForAStoppedScanAndATimeoutReadNothing() throws Exception {
        // QR is asked for but EAN-13 is shown, so nothing comes back within 1.5 s.
        assertNull(ler(() -> scanner.scanCode(tela, CodeScanner.QR_CODE), BarcodeFormat.EAN_13, "5901234123457", 1500));
        ScanConfig brief = new ScanConfig();
        // A 300 ms timeout expires well inside the 1.5 s wait, leaving a null result and an Error
        // toast.
        brief.setTimeout(300);
        brief.setScanMode(ScanMode.MODE_SINGLE_SCAN_CODE);
        assertNull(ler(() -> scanner.scanCode(tela, brief, CodeScanner.QR_CODE), BarcodeFormat.EAN_13, "5901234123457", 1500));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // Stopping right after starting means the code shown afterwards is never delivered.
        assertNull(ler(() -> {
            scanner.scanCode(tela);
            scanner.stopService();
        }, BarcodeFormat.QR_CODE, "parado", 1500));
    }

    @Test
    public void stoppingWhenTheCameraServiceHasDiedGoesOn() {
        // The real decoder is kept so that finally can put it back, and later tests get it even if
        // stopService throws.
        AidlCameraScanCode camera = ReflectionHelpers.getStaticField(Scanner.class, "mDecodeManager");
        // A dead service's binder answers every call with a DeadObjectException, which has no message.
        ReflectionHelpers.setStaticField(Scanner.class, "mDecodeManager", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AidlCameraScanCode.class}, (proxy, method, args) -> {
                    throw new DeadObjectException();
                }));
        try {
            // The test passes when this returns without throwing.
            scanner.stopService();
        } finally {
            ReflectionHelpers.setStaticField(Scanner.class, "mDecodeManager", camera);
        }
    }
}
