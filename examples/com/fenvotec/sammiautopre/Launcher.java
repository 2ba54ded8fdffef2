/*
 * Runs any class's main inside a Robolectric test. main stores the command in a system property
 * and runs this class through JUnit. run then reads the command back, prepares the device with
 * startDevice and invokes the named main by reflection. The exit status is 0 only when that main
 * returns without throwing. mostrarCodigo lets launched programs drop a code image into the folder
 * the camera reads.
 */
package com.fenvotec.sammiautopre;

import android.Manifest;
import android.graphics.Bitmap;

import br.com.alvonia.libdal.util.CodeUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.service.Camera;
import com.topwise.cloudpos.service.DeviceService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the main of the class it is named inside Robolectric, the Android host, with the app's
 * manifest and resources: {@code ./run ClassName args...}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Property key carrying the arguments, joined by NUL so that arguments containing spaces
     * survive the crossing intact.
     */
    private static final String COMMAND = "launcher.command";

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: ./run ClassName args...");
            // Status 2 marks a usage error, apart from 1 for a failed run.
            System.exit(2);
        }
        // Robolectric loads this class again in its own class loader: the command crosses over
        // as a system property.
        System.setProperty(COMMAND, String.join("\0", args));
        Result result = new JUnitCore().run(Launcher.class);
        // Prints each failure's cause; an exception from the launched main arrives here already
        // unwrapped by run.
        for (Failure failure : result.getFailures()) failure.getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * What the device has done before any app runs: it reports itself as an Alvonia and serves
     * the Topwise device service by name. The device service holds the permission to install apps,
     * which libdal asks of the senders of its swipes; under Robolectric it sends as the app, so
     * the app holds it. Robolectric's bitmap decoder is told to answer null for bytes that are not
     * an image, as Android's does.
     */
    public static void startDevice() {
        ShadowBuild.setManufacturer("Alvonia");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INSTALL_PACKAGES);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Registered under DeviceService.NAME, so code that looks this name up through
        // ServiceManager gets this instance.
        ShadowServiceManager.addBinderService(DeviceService.NAME, AidlDeviceService.class,
                new DeviceService(RuntimeEnvironment.getApplication()));
    }

    /** Shows the stand-in camera a code of text: an image in its folder. */
    public static void mostrarCodigo(BarcodeFormat format, String text) throws Exception {
        // QR codes are encoded square, 400 by 400; every other format is a 400 by 150 strip.
        int height = format == BarcodeFormat.QR_CODE ? 400 : 150;
        Bitmap code = CodeUtil.toBitmap(new MultiFormatWriter().encode(text, format, 400, height));
        // The folder comes from the Camera.FOLDER system property, or target/camera when it is
        // unset; mkdirs does nothing if the folder exists.
        File folder = new File(System.getProperty(Camera.FOLDER, "target/camera"));
        folder.mkdirs();
        // Written beside the folder, on the same disk, and moved in whole: the camera never sees
        // half an image.
        File temp = File.createTempFile("code", ".png", folder.getAbsoluteFile().getParentFile());
        try (FileOutputStream out = new FileOutputStream(temp)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Named by nanoTime, so successive codes in one run get distinct, increasing names.
        temp.renameTo(new File(folder, System.nanoTime() + ".png"));
    }

    @Test
    public void run() throws Throwable {
        // The -1 limit keeps trailing empty arguments, which a plain split would drop.
        String[] command = System.getProperty(COMMAND).split("\0", -1);
        // Runs before the main, so the device is ready when the app first looks for it.
        startDevice();
        try {
            Class.forName(command[0]).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(command, 1, command.length));
        } catch (InvocationTargetException e) {
            // Rethrows what the main threw instead of the reflection wrapper, so the JUnit failure
            // shows the real error.
            throw e.getCause();
        }
    }
}
