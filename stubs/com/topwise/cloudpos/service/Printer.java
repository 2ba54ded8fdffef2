// Stand-in for the Topwise device's thermal printer (a device, not served): plain. The paper
// between two cuts is a page: each page is a PNG (NNNN.png) in the folder that the system property
// FOLDER names, written again as each job adds its strips; a cut ends the page and renames it
// NNNN-full.png or NNNN-partial.png. Dark pixels take ink, as dark as the gray level it was told;
// the rest stays paper. While a job prints, the system property BUSY is "true".
package com.topwise.cloudpos.service;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;
import com.topwise.cloudpos.aidl.printer.PrintCuttingMode;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class Printer extends AidlPrinter.Stub {
    /** System property naming the folder the pages go to (default target/printer). */
    public static final String FOLDER = "topwise.printer.dir";
    /** System property that is "true" while a job prints. */
    public static final String BUSY = "persist.sys.printState.busy";
    /** Error code of a job whose page could not be written: a printer fault. */
    public static final int ERROR_FAULT = 3;

    /** The paper runs through one job or cut at a time, in the order they came. */
    private final ExecutorService paper = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "topwise-printer");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger jobs = new AtomicInteger();
    private final List<Object[]> queue = new ArrayList<>();
    private volatile int gray = 6;
    private volatile long mileage;
    /** The page being printed, and its file; null after a cut. */
    private BufferedImage page;
    private File file;

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void setPrinterGray(int level) {
        gray = level;
    }

    @Override
    public int getPrinterGrayExt() {
        return gray;
    }

    @Override
    public void setPrinterGrayExt(int value) {
        gray = value;
    }

    @Override
    public boolean isPosPrinterCoverOpen() {
        // This stub always reports the cover as closed, whereas the device's service reports
        // whether the printer cover is actually open.
        return false;
    }

    @Override
    public int setPrintLedState(boolean on, int intensity) {
        return 0;
    }

    @Override
    public synchronized void addRuiImage(Bitmap bitmap, int offset) {
        if (bitmap != null) queue.add(new Object[]{bitmap, offset});
    }

    @Override
    public void printRuiQueue(AidlPrinterListener listener) {
        List<Object[]> job;
        synchronized (this) {
            job = new ArrayList<>(queue);
            queue.clear();
        }
        jobs.incrementAndGet();
        SystemProperties.set(BUSY, "true");
        paper.execute(() -> {
            boolean printed;
            try {
                for (Object[] strip : job) print((Bitmap) strip[0], (Integer) strip[1]);
                if (page != null) {
                    // Written aside and moved into place, so a reader never sees half a page.
                    File part = new File(file.getPath() + ".part");
                    if (!ImageIO.write(page, "png", part) || !part.renameTo(file)) throw new IOException("not written");
                }
                printed = true;
            } catch (IOException | RuntimeException e) {
                printed = false;
            }
            if (jobs.decrementAndGet() == 0) SystemProperties.set(BUSY, "false");
            try {
                if (printed) listener.onPrintFinish();
                else listener.onError(ERROR_FAULT);
            } catch (RemoteException e) {
                // The caller went away: the job is printed all the same.
            }
        });
    }

    /** Adds the strip at the bottom of the page, starting a page after a cut. */
    private void print(Bitmap strip, int offset) throws IOException {
        int width = PrintTemplate.WIDTH;
        File folder = new File(System.getProperty(FOLDER, "target/printer"));
        // Another folder is another roll of paper.
        if (page != null && !folder.equals(file.getParentFile())) page = null;
        if (page == null) {
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("no folder " + folder);
            file = new File(folder, String.format("%04d.png", folder.list().length + 1));
        }
        int top = page == null ? 0 : page.getHeight();
        BufferedImage longer = new BufferedImage(width, top + strip.getHeight(), BufferedImage.TYPE_INT_RGB);
        if (page != null) longer.setRGB(0, 0, width, top, page.getRGB(0, 0, width, top, null, 0, width), 0, width);
        int ink = Math.max(0, 192 - 32 * gray) * 0x010101;
        int[] pixels = new int[strip.getWidth() * strip.getHeight()];
        strip.getPixels(pixels, 0, strip.getWidth(), 0, 0, strip.getWidth(), strip.getHeight());
        for (int y = 0; y < strip.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                int from = x - offset;
                int pixel = from >= 0 && from < strip.getWidth() ? pixels[y * strip.getWidth() + from] : 0;
                // Transparent and light pixels stay paper.
                int dark = (pixel >>> 24) * (765 - (pixel >> 16 & 255) - (pixel >> 8 & 255) - (pixel & 255)) / 255;
                longer.setRGB(x, top + y, dark > 382 ? ink : 0xFFFFFF);
            }
        }
        page = longer;
        mileage += strip.getHeight();
    }

    @Override
    public int cuttingPaper(PrintCuttingMode mode) {
        paper.execute(() -> {
            if (page == null) return;
            String name = file.getName().replace(".png", mode == PrintCuttingMode.CUTTING_MODE_FULL ? "-full.png" : "-partial.png");
            file.renameTo(new File(file.getParentFile(), name));
            page = null;
        });
        return 0;
    }

    @Override
    public int getPrinterState() {
        // This stub always returns 0, whereas the device's service reports the printer's current
        // state.
        return 0;
    }

    @Override
    public int getPosPrintPaperState() {
        return 1;
    }

    @Override
    public long getClearPrinterMileage(int type) {
        long printed = mileage;
        if (type == 0) mileage = 0;
        return printed;
    }
}
