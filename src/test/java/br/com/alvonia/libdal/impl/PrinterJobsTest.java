/*
 * Prints jobs through the facade's printer onto an emulated device that writes each finished page
 * as a numbered PNG in a temporary folder. Each test points the device at its own folder and
 * clears the print cache. Pages are then awaited by file name, read back with ImageIO and checked
 * by pixel colour or decoded with zxing. This checks alignment, barcode content and when a page is
 * written: after printFinish, and again as "-full" after a full cut. Settings such as grey level,
 * threshold and mileage are checked through return values and system properties.
 */
package br.com.alvonia.libdal.impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;
import android.os.SystemProperties;

import br.com.alvonia.libdal.enums.Align;
import br.com.alvonia.libdal.enums.BarcodeType;
import br.com.alvonia.libdal.enums.BarcodeWidth;
import br.com.alvonia.libdal.enums.PrintCode;

import com.fenvotec.sammiautopre.Launcher;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.topwise.cloudpos.aidl.printer.PrintCuttingMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The printer job: images and barcodes of each type onto a page, and the printer's settings and state. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {
    private Printer printer;
    private File folder;

    @Before
    public void setUp() throws Exception {
        Launcher.startDevice();
        folder = Files.createTempDirectory("printer").toFile();
        // The device writes pages into the folder named by this property, so it must be set before
        // the printer is used.
        System.setProperty(com.topwise.cloudpos.service.Printer.FOLDER, folder.getPath());
        printer = DalLiteUser.getInstance(RuntimeEnvironment.getApplication()).getPRNTR();
        // The cache is cleared, so data left by an earlier job cannot end up on this test's first
        // page.
        printer.clearPrintDataCache();
    }

    private File page(String name) throws InterruptedException {
        File page = new File(folder, name);
        // Waits up to 500 × 10 ms = 5 s and returns the file whether or not it appeared; callers
        // assert `exists()` or let ImageIO fail.
        for (int wait = 0; !page.exists() && wait < 500; wait++) Thread.sleep(10);
        return page;
    }

    /** The printed page as zxing reads it. */
    private static BinaryBitmap binary(BufferedImage page) {
        // Reads the page as packed ARGB ints, the form RGBLuminanceSource takes, one row of
        // `getWidth()` pixels after another.
        int[] pixels = page.getRGB(0, 0, page.getWidth(), page.getHeight(), null, 0, page.getWidth());
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels)));
    }

    @Test
    public void pagePrintsWithItsImageAndCodesThenIsCut() throws Exception {
        // This model is set so that the full cut below succeeds; `grayThresholdStatusAndMileage`
        // leaves it unset and expects cutting to throw.
        SystemProperties.set("ro.device.project", "Z1018");
        Bitmap logo = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        assertEquals(0, printer.printInit());
        assertEquals(0, printer.printImageBase(logo, 96, 48, Align.RIGHT, 0));
        assertEquals(0, printer.printBarCodeBase("Alvonia 6", BarcodeType.QR_CODE, BarcodeWidth.NORMAL, 200, Align.CENTER, 0));
        assertEquals(0, printer.PrintPaperGap(2));
        // A gap of 0 is answered with the no-paper code, while 2 returned 0.
        assertEquals(PrintCode.NOPAPER.getValue(), printer.PrintPaperGap(0));
        assertEquals(0, printer.printFinish());
        // The next receipt starts while this one prints.
        assertEquals(0, printer.printImageBase(logo, 96, 48, Align.LEFT, 0));
        // The first page is written once printFinish has run, even though a second image was added
        // straight after.
        assertTrue(page("0001.png").exists());
        assertEquals(0, printer.cuttingPaper(PrintCuttingMode.CUTTING_MODE_FULL));

        // The cut writes the same page again under the name with the "-full" suffix.
        BufferedImage page = ImageIO.read(page("0001-full.png"));
        assertEquals(384, page.getWidth());
        // The 96-pixel black logo is aligned right on a 384-pixel page, so it covers x = 288 to
        // 383; at y = 10, inside its 48 rows, x = 383 is black and x = 100 is white.
        assertEquals(0, page.getRGB(383, 10) & 0xFFFFFF);
        assertEquals(0xFFFFFF, page.getRGB(100, 10) & 0xFFFFFF);
        assertEquals("Alvonia 6", new QRCodeReader().decode(binary(page)).getText());
        assertEquals(0, printer.setPrintLedState(true, 50));
        // The emulated paper state reads 1 here.
        assertEquals(1, printer.getPosPrintPaperState());
        assertFalse(printer.isPosPrinterCoverOpen());
        assertEquals(0, printer.printFinish());
        // The image added after the first printFinish goes onto a second page, written when this
        // printFinish runs.
        assertTrue(page("0002.png").exists());
    }

    @Test
    public void everyBarcodeTypeIsDrawn() throws Exception {
        Map<BarcodeType, String> contents = new EnumMap<>(BarcodeType.class);
        // Every type gets the same text first; formats that need digits or a set shape are given
        // their own content below.
        for (BarcodeType type : BarcodeType.values()) contents.put(type, "ALVONIA6");
        contents.put(BarcodeType.CODABAR, "A123456B");
        // EAN-8, EAN-13, UPC-A, UPC-E and DataBar get one digit fewer than the symbol holds,
        // leaving the check digit to the encoder.
        contents.put(BarcodeType.EAN_8, "9638507");
        contents.put(BarcodeType.EAN_13, "590123412345");
        contents.put(BarcodeType.ITF, "12345678");
        contents.put(BarcodeType.UPC_A, "03600029145");
        contents.put(BarcodeType.UPC_E, "0123456");
        contents.put(BarcodeType.RSS_14, "0123456789012");
        contents.put(BarcodeType.RSS_EXPANDED, "(01)98898765432106");
        contents.put(BarcodeType.UPC_EAN_EXTENSION, "590123412345");

        for (BarcodeType type : BarcodeType.values()) {
            assertEquals(type.name(), 0, printer.printBarCodeBase(contents.get(type), type, BarcodeWidth.LARGE, 60, 0));
        }
        // Letters in an EAN-13 are refused with code 6 rather than printed.
        assertEquals(6, printer.printBarCodeBase("not digits", BarcodeType.EAN_13, BarcodeWidth.SMALL, 60, 0));

        // DataBar Expanded across the whole paper reads back from the page.
        printer.clearPrintDataCache();
        assertEquals(0, printer.printBarCodeBase("(01)98898765432106", BarcodeType.RSS_EXPANDED, BarcodeWidth.HUGE, 80, 0));
        assertEquals(0, printer.printFinish());
        assertEquals("(01)98898765432106", new MultiFormatReader().decode(binary(ImageIO.read(page("0001.png")))).getText());
    }

    @Test
    public void grayThresholdStatusAndMileage() throws Exception {
        int[] status = {-1};
        byte[] mileage = new byte[4];

        assertEquals(0, printer.setGrayLevel(9));
        // Grey level 9 reads back as 4.
        assertEquals(4, printer.getPrinterGrayExt());
        printer.setPrintThreshold(200);
        assertEquals("200", SystemProperties.get("persist.sys.print.gray_avg"));
        // 200 is accepted and written to the property as text, while 254 throws a RemoteException.
        assertThrows(RemoteException.class, () -> printer.setPrintThreshold(254));
        assertEquals(0, printer.getPrinterStatus(status));
        assertEquals(0, status[0]);
        printer.printBarCodeBase("Alvonia", BarcodeType.CODE_128, BarcodeWidth.NORMAL, 75, 0);
        printer.printFinish();
        page("0001.png");
        // Waits a little longer after the page appears, so the mileage read below comes after the
        // print has been counted.
        Thread.sleep(100);
        assertEquals(0, printer.getClearPrinterMileage(0, mileage));
        // The first read gives 10 in the last byte and the second gives 0, so reading the mileage
        // also clears it.
        assertEquals(10, mileage[3]);
        assertEquals(0, printer.getClearPrinterMileage(0, mileage));
        assertEquals(0, mileage[3]);
        // Without the Z1018 model that the first test sets, a full cut throws.
        assertThrows(RemoteException.class, () -> printer.cuttingPaper(PrintCuttingMode.CUTTING_MODE_FULL));
    }
}
