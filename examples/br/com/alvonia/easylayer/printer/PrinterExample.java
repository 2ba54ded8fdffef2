/*
 * Drives the easylayer Printer through each of its print calls on the Robolectric application,
 * printing each call's return value and every listener callback. The listener stamps last with the
 * time of each success or error. main ends by polling that stamp until two seconds pass with no
 * callback, then reads and resets the paper usage counter.
 */
package br.com.alvonia.easylayer.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The easylayer printer on its own API:
 * {@code ./run br.com.alvonia.easylayer.printer.PrinterExample TEXT [IMAGE.png] [CFE.xml]}
 * prints TEXT in the three printText forms, as HTML, in a table and as a 1D and a 2D code, the
 * image as it is and resized, the CF-e as a SAT receipt, then feeds and cuts; it prints what each
 * call and the listener gave back. The pages are in the stand-in printer's folder.
 */
public class PrinterExample {
    /**
     * volatile, so stamps written by the listener are seen by main's polling loop on whichever
     * thread the listener runs. It starts at the launch time, so the final wait lasts at least two
     * seconds.
     */
    private static volatile long last = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Printer printer = Printer.getInstance(context, new Printer.Listener() {
            @Override
            public void onPrinterSuccessful(int requestID) {
                System.out.println("printed " + requestID);
                last = System.currentTimeMillis();
            }

            @Override
            public void onPrinterError(PrinterError error) {
                System.out.println("error " + error.getId() + " (" + error.getCode() + "): " + error.getCause());
                last = System.currentTimeMillis();
            }
        });
        String text = args[0];
        // Gray level and orientation are set before any print; the read-back below shows the
        // orientation that was applied.
        printer.setPrinterGray(Gray.HIGH);
        printer.setPrinterOrientation(OrientationType.DEFAULT);
        System.out.println("orientation " + printer.getPrinterOrientation() + ", status " + printer.getStatus());

        TextFormat bold = new TextFormat();
        bold.setBold(true);
        bold.setAlignment(Alignment.CENTER);
        System.out.println("printText " + printer.printText(text) + " " + printer.printText(bold, text)
                + " " + printer.printText(10, null, text));
        System.out.println("printHtml " + printer.printHtml(context, "<h1>" + text + "</h1><p>HTML</p>"));
        List<List<String>> rows = Arrays.asList(Arrays.asList(text, "1,00"), Arrays.asList("Total", "1,00"));
        System.out.println("printTable " + printer.printTable(context, Arrays.asList("Item", "Valor"), rows));
        // Each barcode type is tried on its own. An IllegalArgumentException from one type prints
        // its message and does not stop the other type.
        for (BarcodeType type : new BarcodeType[]{BarcodeType.CODE_128, BarcodeType.QR_CODE}) {
            try {
                System.out.println("printBarcode " + type + " " + printer.printBarcode(new BarcodeFormat(type, BarcodeFormat.Size.HALF_PAPER), text));
            } catch (IllegalArgumentException e) {
                System.out.println("printBarcode " + type + ": " + e.getMessage());
            }
        }
        // The image and the CF-e are optional arguments, taken by position: the image is second,
        // the XML third.
        if (args.length > 1) {
            Bitmap image = BitmapFactory.decodeFile(args[1]);
            System.out.println("printImage " + printer.printImage(new PrintConfig(0, 0, Alignment.LEFT), image)
                    + " " + printer.printImageAutoResize(image));
        }
        if (args.length > 2) {
            // The whole CF-e file is read and decoded as UTF-8 before it is wrapped in a Receipt.
            System.out.println("printXml " + printer.printXml(new Receipt(new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8"))));
        }
        System.out.println("scrollPaper " + printer.scrollPaper(3) + ", cutPaper " + printer.cutPaper(CutType.PAPER_FULL_CUT));

        // Waits until the printer has been quiet for two seconds.
        while (System.currentTimeMillis() - last < 2000) Thread.sleep(100);
        System.out.println("paper usage " + printer.getPaperUsage() + " px");
        // The reset comes after the wait, so the first figure covers every job above.
        printer.resetPaperUsage();
        System.out.println("paper usage after reset " + printer.getPaperUsage() + " px");
    }
}
