package com.fenvotec.sammiautopre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemProperties;

import com.fenvotec.sammiautopre.DartSide.Reply;
import com.google.zxing.BarcodeFormat;
import com.topwise.cloudpos.service.Camera;
import com.topwise.cloudpos.service.Printer;

import io.flutter.plugin.common.MethodChannel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The Alvonia channels as MainActivity registers them, on the stand-in printer and camera. */
@RunWith(RobolectricTestRunner.class)
public class AlvoniaSk210Test {
    private static final String CANAL = AlvoniaSk210.CANAL;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File pages;
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        Launcher.startDevice();
        pages = folder.newFolder("printer");
        System.setProperty(Printer.FOLDER, pages.getPath());
        System.setProperty(Camera.FOLDER, folder.newFolder("camera").getPath());
        dart = DartSide.start();
    }

    @After
    public void tearDown() {
        System.clearProperty(Printer.FOLDER);
        System.clearProperty(Camera.FOLDER);
    }

    /** A PNG of a black rectangle. */
    static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** The page whose name ends so, once the printer has written it. */
    static BufferedImage page(File pages, String ending) throws Exception {
        for (int i = 0; i < 200; i++) {
            File[] found = pages.listFiles((dir, name) -> name.endsWith(ending));
            if (found != null && found.length > 0) return ImageIO.read(found[0]);
            Thread.sleep(50);
        }
        throw new AssertionError("no page " + ending + " in " + Arrays.toString(pages.list()));
    }

    @Test
    public void answersWhetherItIsAnAlvonia() {
        assertEquals(true, dart.call(CANAL, "ehAlvonia", null).value);
        ShadowBuild.setManufacturer("Outra");
        assertEquals(false, dart.call(CANAL, "ehAlvonia", null).value);
    }

    @Test
    public void printsAPngAtItsOwnSizeLeftAligned() throws Exception {
        assertEquals(true, dart.call(CANAL, "imprimirImagem", Map.of("png", png(40, 20))).value);
        BufferedImage page = page(pages, ".png");
        assertEquals(20, page.getHeight());
        assertEquals(0, page.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0, page.getRGB(39, 19) & 0xFFFFFF);
        assertEquals(0xFFFFFF, page.getRGB(40, 0) & 0xFFFFFF);
    }

    @Test
    public void answersAlvoniaForBytesThatAreNotAnImage() {
        Reply reply = dart.call(CANAL, "imprimirImagem", Map.of("png", "não é imagem".getBytes()));
        assertEquals("ALVONIA", reply.code);
        assertEquals(0, pages.list().length);
    }

    @Test
    public void answersOcupadoWhileACommandIsPending() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MethodChannel canal = new MethodChannel(activity.getFlutterEngine().getDartExecutor().getDartSide(), CANAL);
        Reply first = new Reply();
        Reply second = new Reply();
        canal.invokeMethod("imprimirImagem", Map.of("png", png(384, 1000)), first);
        canal.invokeMethod("avancar", null, second);
        assertEquals("OCUPADO", second.code);
        dart.idle(20000, first);
        assertEquals(true, first.value);
    }

    @Test
    public void feedsOneLineUnlessToldHowMany() throws Exception {
        assertEquals(true, dart.call(CANAL, "avancar", null).value);
        assertEquals(24, page(pages, ".png").getHeight());
        assertEquals(true, dart.call(CANAL, "avancar", Map.of("linhas", 2)).value);
        assertEquals(24 + 48, page(pages, ".png").getHeight());
    }

    @Test
    public void cutsPartlyOnlyWhenToldSo() throws Exception {
        assertEquals(true, dart.call(CANAL, "cortar", Map.of("parcial", true)).value);
        page(pages, "-partial.png");
        // As the app does, it waits for the printer before the next command.
        dart.call(CANAL, "aguardar", null);
        assertEquals(true, dart.call(CANAL, "cortar", Map.of("parcial", false)).value);
        page(pages, "-full.png");
    }

    @Test
    public void waitsUntilThePrinterIsFree() throws Exception {
        SystemProperties.set(Printer.BUSY, "true");
        new Thread(() -> {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                return;
            }
            SystemProperties.set(Printer.BUSY, "false");
        }).start();
        long ms = (Long) dart.call(CANAL, "aguardar", null).value;
        assertTrue(ms + " ms", ms >= 600 && ms < 5000);
    }

    @Test
    public void sendsEachCodeTheCameraReadsUntilStopped() throws Exception {
        dart.call(AlvoniaSk210.CANAL_LEITOR, "listen", null);
        assertEquals(true, dart.call(CANAL, "iniciarLeitor", null).value);
        Launcher.mostrarCodigo(BarcodeFormat.QR_CODE, "primeiro");
        for (int i = 0; i < 200 && dart.events.isEmpty(); i++) dart.idle(50, null);
        assertEquals(Arrays.asList(AlvoniaSk210.CANAL_LEITOR + ": primeiro"), dart.events);

        assertEquals(true, dart.call(CANAL, "pararLeitor", null).value);
        Launcher.mostrarCodigo(BarcodeFormat.QR_CODE, "segundo");
        dart.idle(1500, null);
        assertEquals(1, dart.events.size());
    }

    @Test
    public void asksForTheCameraWhenNotAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertEquals("SEM_PERMISSAO_CAMERA", dart.call(CANAL, "iniciarLeitor", null).code);
    }

    @Test
    public void answersThePrinterErrorWhenAPageCannotBeWritten() throws Exception {
        System.setProperty(Printer.FOLDER, folder.newFile("papel").getPath() + "/x");
        Reply reply = dart.call(CANAL, "avancar", null);
        assertTrue(reply.code, reply.code.startsWith("IMPRESSORA_"));
        assertEquals("Erro durante a impressão: " + Printer.ERROR_FAULT + " ", reply.message);
    }
}
