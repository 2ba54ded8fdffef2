/*
 * Drives the process-wide Printer end to end. Launcher.startDevice brings up the device printer
 * service, which writes pages as image files into the folder named by a system property. Each job
 * reports either its id or a PrinterError into one queue. The tests wait on that queue, then read
 * the page back with ImageIO and, for barcodes, decode it with ZXing. Settings a test changes are
 * restored in tearDown, because getInstance hands every test the same printer.
 */
package br.com.alvonia.easylayer.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.DeadObjectException;

import br.com.alvonia.easylayer.utils.TextToImage;

import com.fenvotec.sammiautopre.Launcher;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The easylayer printer on its own API, printing on the stand-in device printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * Each test gets a fresh, empty folder for the printed pages, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds Integer ids for successes and PrinterError objects for failures, in the order they
     * arrive, so a single poll can wait for either kind of outcome.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Ids taken off the queue by printed; printsTextInItsThreeForms compares them with the ids
     * that the print calls returned.
     */
    private final List<Object> reported = new ArrayList<>();
    /**
     * Reassigned in table, so the page read back there is the table's own page.
     */
    private File pages;
    private Printer printer;

    @Before
    public void setUp() throws Exception {
        // The device comes up and the page folder property is set before the printer is obtained
        // and any job prints.
        Launcher.startDevice();
        pages = folder.newFolder();
        System.setProperty(com.topwise.cloudpos.service.Printer.FOLDER, pages.getPath());
        printer = Printer.getInstance(context, new Printer.Listener() {
            @Override
            public void onPrinterSuccessful(int requestID) {
                results.add(requestID);
            }

            @Override
            public void onPrinterError(PrinterError error) {
                results.add(error);
            }
        });
    }

    @After
    public void tearDown() {
        // The printer is one for the whole process: it is left as it was found.
        printer.setPrinterOrientation(OrientationType.DEFAULT);
        printer.setPrinterGray(Gray.HIGH);
        // Cleared so that no later test writes its pages into this test's deleted folder.
        System.clearProperty(com.topwise.cloudpos.service.Printer.FOLDER);
    }

    /** Waits for n jobs to report success, then reads the page they printed on. */
    private BufferedImage printed(int n) throws Exception {
        // Each poll waits up to 20 seconds; a timeout (null) or a PrinterError fails the
        // assertion, with the result shown in the message.
        for (int i = 0; i < n; i++) {
            Object result = results.poll(20, TimeUnit.SECONDS);
            assertTrue("job " + i + ": " + result, result instanceof Integer);
            reported.add(result);
        }
        // Only the first file is read. The n jobs are expected to land on one page, stacked top to
        // bottom, which is why the tests add their heights.
        return ImageIO.read(pages.listFiles()[0]);
    }

    private static Bitmap black(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    private static String decode(BufferedImage page, int top, int height) throws Exception {
        // Reads the band from row top to top+height across the full width as ARGB ints, the form
        // RGBLuminanceSource takes; decode throws if no code is found in that band.
        int[] pixels = page.getRGB(0, top, page.getWidth(), height, null, 0, page.getWidth());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(page.getWidth(), height, pixels)))).getText();
    }

    @Test
    public void printsTextInItsThreeForms() throws Exception {
        TextFormat bold = new TextFormat();
        bold.setBold(true);
        Set<Object> ids = new HashSet<>();
        // Three rounds of the three forms give nine jobs, and the sleep spreads the rounds out so
        // later requests arrive while earlier ones are printing.
        for (int round = 0; round < 3; round++) {
            ids.add(printer.printText("um"));
            ids.add(printer.printText(bold, "dois"));
            ids.add(printer.printText(10, null, "três"));
            Thread.sleep(300);
        }
        // This is the height of one line of default text; nine one-line jobs stacked on one page
        // should make it nine such heights tall.
        int line = TextToImage.textToBitmap("um", new TextFormat(), 0).getHeight();
        assertEquals(9 * line, printed(9).getHeight());
        // Each request has an id of its own, and each id is reported once.
        assertEquals(9, ids.size());
        assertEquals(ids, new HashSet<>(reported));
    }

    @Test
    public void wrapsTextToTheWidthRightOfTheMargin() throws Exception {
        // 95 words of three letters, one space apart, measure 379 px: one line with no margin,
        // two with a margin of 10. A line's bitmap is one pitch taller than its lines.
        String text = String.join(" ", Collections.nCopies(95, "abc"));
        printer.printText(0, null, text);
        printer.printText(10, null, text);
        // A one-line bitmap is two pitches tall, so pitch is half of it. The first job has 1 line
        // (2 pitches) and the second has 2 lines (3 pitches), which gives 5 pitches in all.
        int pitch = TextToImage.textToBitmap("um", new TextFormat(), 0).getHeight() / 2;
        assertEquals((2 + 3) * pitch, printed(2).getHeight());
    }

    @Test
    public void printsImagesAtTheirSizeOrResizedToThePaper() throws Exception {
        // A 40x20 image aligned right on the 384 px paper covers columns 344 to 383 of rows 0 to
        // 19.
        printer.printImage(new PrintConfig(0, 0, Alignment.RIGHT), black(40, 20));
        // At 768 px wide, twice the paper width, the image is scaled by half to 384x50, which
        // gives the page height of 20 + 50.
        printer.printImageAutoResize(black(768, 100));
        BufferedImage page = printed(2);
        assertEquals(20 + 50, page.getHeight());
        // Column 343, just left of the right-aligned image, is white, and column 344 is its first
        // black column.
        assertEquals(0xFFFFFF, page.getRGB(343, 0) & 0xFFFFFF);
        assertEquals(0, page.getRGB(344, 0) & 0xFFFFFF);
        // Row 69 is the last row of the scaled image, and it is black from column 0 because the
        // image fills the paper width.
        assertEquals(0, page.getRGB(0, 69) & 0xFFFFFF);
        // Row 20 is the first row of the second job, black all the way to the last column, 383.
        assertEquals(0, page.getRGB(383, 20) & 0xFFFFFF);
    }

    @Test
    public void printsHtmlAndTablesAtThePaperWidth() throws Exception {
        printer.printHtml(context, "<p>um</p>");
        assertEquals(384, printed(1).getWidth());
        // Each call to table prints into a fresh folder, so each height comes from that table's
        // own page; three rows must come out taller than one.
        assertTrue(table(3) > table(1));
    }

    /** The height of a table of so many rows, printed on a page of its own. */
    private int table(int rows) throws Exception {
        // Without a new folder, listFiles()[0] could return the page an earlier job printed.
        pages = folder.newFolder();
        System.setProperty(com.topwise.cloudpos.service.Printer.FOLDER, pages.getPath());
        printer.printTable(context, Arrays.asList("Item", "Valor"), Collections.nCopies(rows, Arrays.asList("a", "1")));
        return printed(1).getHeight();
    }

    @Test
    public void printsASatReceiptWithOneRowPerItem() throws Exception {
        // The path is relative to the working directory the tests run in.
        String cfe = new String(Files.readAllBytes(Paths.get("examples/br/com/alvonia/easylayer/printer/cfe.xml")), "UTF-8");
        int height = new Xml().generateBitmapByViewID(context, new Receipt(cfe)).getHeight();
        // Removes the second item entry, matching lazily across line breaks, so the receipt left
        // behind must render shorter.
        String oneItem = cfe.replaceFirst("(?s)<det nItem=\"2\">.*?</det>", "");
        assertTrue(new Xml().generateBitmapByViewID(context, new Receipt(oneItem)).getHeight() < height);

        printer.printXml(new Receipt(cfe));
        // The receipt prints as several jobs, one per piece that Image.croppedImage cuts. Cropping
        // a blank bitmap of the same size gives the number of pieces, and so the number of results
        // to wait for.
        int pieces = Image.croppedImage(Bitmap.createBitmap(480, height, Bitmap.Config.ARGB_8888)).size();
        BufferedImage page = printed(pieces);
        // Scaling from 480 to 384 px wide shrinks the height to 4/5, and the check allows one row
        // less per piece for rounding.
        assertTrue(page.getHeight() >= height * 384 / 480 - pieces);
        // The whole page is scanned, and the one code that can be read must carry the text built
        // from the receipt's data.
        assertEquals("35240111111111111111599000040190001234567893|20240115103000|30.49|12345678909|bW9jay1zaWduYXR1cmU=",
                decode(page, 0, page.getHeight()));
    }

    @Test
    public void printsOneAndTwoDimensionalCodes() throws Exception {
        printer.printBarcode(new BarcodeFormat(BarcodeType.CODE_128, BarcodeFormat.Size.HALF_PAPER), "12345678");
        printer.printBarcode(new BarcodeFormat(BarcodeType.QR_CODE, BarcodeFormat.Size.FULL_PAPER), "qr");
        BufferedImage page = printed(2);
        // The QR code printed at full paper width fills the bottom 384 rows, so the Code 128 is
        // decoded from the band above it and the QR from that square.
        assertEquals("12345678", decode(page, 0, page.getHeight() - 384));
        assertEquals("qr", decode(page, page.getHeight() - 384, 384));
    }

    @Test
    public void tellsStatusAndPaperUsed() throws Exception {
        assertEquals(Status.OK, printer.getStatus());
        printer.resetPaperUsage();
        printer.printImage(new PrintConfig(), black(40, 20));
        printed(1);
        // Paper usage is counted in pixel rows, so a single 20-row image gives 20, and a reset
        // brings it back to 0.
        assertEquals(20, printer.getPaperUsage());
        printer.resetPaperUsage();
        assertEquals(0, printer.getPaperUsage());
    }

    @Test
    public void printsTurnedAroundWhenInverted() throws Exception {
        printer.setPrinterOrientation(OrientationType.INVERTED);
        assertEquals(OrientationType.INVERTED, printer.getPrinterOrientation());
        int[] leftHalfBlack = new int[40 * 20];
        // Columns 0 to 19 of each 40 px row are black and columns 20 to 39 are white.
        for (int i = 0; i < leftHalfBlack.length; i++) leftHalfBlack[i] = i % 40 < 20 ? Color.BLACK : Color.WHITE;
        printer.printImage(new PrintConfig(0, 0, Alignment.LEFT), Bitmap.createBitmap(leftHalfBlack, 40, 20, Bitmap.Config.ARGB_8888));
        BufferedImage page = printed(1);
        // Turned around, the black half ends up on the right, so column 5 is white and column 35
        // is black.
        assertEquals(0xFFFFFF, page.getRGB(5, 10) & 0xFFFFFF);
        assertEquals(0, page.getRGB(35, 10) & 0xFFFFFF);
        printer.setPrinterOrientation(OrientationType.DEFAULT);
        assertEquals(OrientationType.DEFAULT, printer.getPrinterOrientation());
    }

    @Test
    public void aJobTheDeadPrinterServiceFailsIsReportedAndTheQueueGoesOn() throws Exception {
        // The device handle is saved first so the finally block can put it back even when the job
        // or the poll fails.
        AidlPrinter device = ReflectionHelpers.getStaticField(Printer.class, "printerSDK");
        // A dead service's binder answers every call with a DeadObjectException, which has no message.
        ReflectionHelpers.setStaticField(Printer.class, "printerSDK", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AidlPrinter.class}, (proxy, method, args) -> {
                    throw new DeadObjectException();
                }));
        Object error;
        int id;
        try {
            id = printer.printImage(new PrintConfig(), black(40, 20));
            // The failure arrives as a PrinterError in place of an id.
            error = results.poll(20, TimeUnit.SECONDS);
        } finally {
            ReflectionHelpers.setStaticField(Printer.class, "printerSDK", device);
        }
        // The error must carry the id that printImage returned for the failed job.
        assertEquals(id, ((PrinterError) error).getId());
        // With the real handle back, the next job still prints and is the only one on the page, so
        // the page is 20 rows high.
        printer.printImage(new PrintConfig(), black(40, 20));
        assertEquals(20, printed(1).getHeight());
    }

    @Test
    public void printsLighterAtALowerGray() throws Exception {
        printer.setPrinterGray(Gray.LOW);
        printer.printImage(new PrintConfig(), black(40, 20));
        // At LOW gray, black prints as light gray 0xC0C0C0; column 192 is mid-paper, inside a 40
        // px image placed with the default PrintConfig.
        assertEquals(0xC0C0C0, printed(1).getRGB(192, 0) & 0xFFFFFF);
    }
}
