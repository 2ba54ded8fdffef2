/*
 * Runs a command line of comma-separated jobs against the easylayer device classes inside
 * Robolectric and prints what each call gives back. main splits the arguments at lone commas and
 * hands each job to run, which dispatches on the job's first word. Jobs share the instance fields.
 * A card job (connect, authA, read, write, close, card) only works after a classic or ultralight
 * job has set nfc, and an LED job only after a signaler job has set signaler. The static helpers
 * ate, entregarResultado and iniciar do Android's side of the work: they advance the main looper,
 * deliver activity results and bring up the USB service.
 */
package br.com.alvonia.easylayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import br.com.alvonia.easylayer.codescanner.CodeScanner;
import br.com.alvonia.easylayer.codescanner.ScanConfig;
import br.com.alvonia.easylayer.codescanner.ScanMode;
import br.com.alvonia.easylayer.contactless.ContactlessModule;
import br.com.alvonia.easylayer.databinding.FebrabanDialogBinding;
import br.com.alvonia.easylayer.gsensor.GSensor;
import br.com.alvonia.easylayer.sgnaler.Signaler;
import br.com.alvonia.easylayer.sgnaler.Sinalizador;
import br.com.alvonia.easylayer.sgnaler.UsbService;
import br.com.alvonia.easylayer.utils.KioskMode;
import br.com.alvonia.libdal.util.HexUtil;

import com.fenvotec.sammiautopre.Launcher;

import com.google.zxing.BarcodeFormat;

import nfc.PlainMifare;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The easylayer's device jobs on their own API:
 * {@code ./run br.com.alvonia.easylayer.EasylayerExample JOB ARGS... [, JOB ARGS...]}; it prints
 * what each call gave back. A job is one of:
 * <pre>
 * scan FORMAT TEXT [single] [TYPE...]   CodeScanner.scanCode with all types, one type or a list (with a
 *                           ScanConfig in single mode after "single"), then shows the camera a FORMAT code
 *                           of TEXT (a zxing format: QR_CODE, EAN_13, ITF...); prints the content that
 *                           reaches onActivityResult
 * febraban DIGITS           scanCodeFebraban on febraban_dialog's preview, shown an ITF code of DIGITS
 * stop                      CodeScanner.stopService
 * classic UID, ultralight UID   a MIFARE card (UID in hex) enters the field: ContactlessModule gets its intent
 * connect MS, authA SECTOR KEY, authB SECTOR KEY, read BLOCK, write BLOCK HEX, close, card
 * gsensor DISTANCE...       GSensor on, one proximity reading each, off
 * signaler [none]           plugs the LED signaler in (not with none) and starts Signaler's service
 * color RRGGBB MS, hsv H S V, off MS, blink MS, rainbow MS, flash MS, signaler-stop
 * kiosk on|off PASSWORD PACKAGE   KioskMode on the Z1018, the model that has it
 * wait MS
 * </pre>
 * After each signaler job it prints the lines the device received.
 */
public class EasylayerExample {
    /**
     * The one Robolectric application whose package manager, sensor, USB and settings shadows
     * every job configures and reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built once through setup, so the activity is already resumed before any scan job starts a
     * scanner from it. Every result request of the run goes through this one activity.
     */
    private final Tela tela = Robolectric.buildActivity(Tela.class).setup().get();
    /**
     * Replaced by each classic or ultralight job and read by the card jobs that follow it. It
     * stays null until the first such job.
     */
    private ContactlessModule nfc;
    /**
     * Set by the signaler job and cleared by signaler-stop. main stops it at the end if it is
     * still set.
     */
    private Signaler signaler;
    /**
     * How many of Sinalizador's received lines have already been printed, so that each signaler
     * job prints only the lines it caused.
     */
    private int linhasVistas;

    /** The activity that asks for the codes: it keeps each content that reaches onActivityResult. */
    public static class Tela extends Activity {
        /**
         * Filled on the main thread by onActivityResult and drained by imprimirLido with take,
         * which blocks until an element is present.
         */
        public final BlockingQueue<String> lidos = new LinkedBlockingQueue<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results with any other code, such as a cancel, are dropped, so lidos only ever holds
            // the contents of accepted reads.
            if (resultCode == RESULT_OK) lidos.add(data.getStringExtra("content"));
        }
    }

    public static void main(String[] args) throws Exception {
        EasylayerExample example = new EasylayerExample();
        List<String> job = new ArrayList<>();
        // A lone comma ends a job. For example, "stop , wait 100" runs [stop] and then [wait,
        // 100].
        for (String arg : args) {
            if (!arg.equals(",")) {
                job.add(arg);
                continue;
            }
            example.run(job);
            job.clear();
        }
        // The last job has no comma after it, so it runs here.
        if (!job.isEmpty()) example.run(job);
        // A signaler service that is still running is stopped once all jobs are done. A
        // signaler-stop job sets the field to null, so the service is never stopped twice.
        if (example.signaler != null) example.signaler.stopService();
    }

    private void run(List<String> job) throws Exception {
        System.out.println("> " + String.join(" ", job));
        // A view without the job word. main clears job only after run returns, so the view stays
        // valid for the whole job.
        List<String> args = job.subList(1, job.size());
        switch (job.get(0)) {
            case "scan":
                // The first two arguments describe the code to show; the rest pick the scanCode
                // overload. For example, "scan QR_CODE hi single QR_CODE" passes [single, QR_CODE]
                // to scan, which then uses the config and the single-type form.
                scan(args.subList(2, args.size()));
                // The scanner is started first, then the code is shown. imprimirLido then waits up
                // to five seconds for the result request.
                Launcher.mostrarCodigo(BarcodeFormat.valueOf(args.get(0)), args.get(1));
                imprimirLido();
                return;
            case "febraban":
                // Inflated from tela's inflater and never attached to a window; only its
                // febrabanPreview view is handed to the scanner.
                FebrabanDialogBinding dialog = FebrabanDialogBinding.inflate(tela.getLayoutInflater());
                CodeScanner.getInstance(tela).scanCodeFebraban(tela, dialog.febrabanPreview);
                Launcher.mostrarCodigo(BarcodeFormat.ITF, args.get(0));
                imprimirLido();
                return;
            case "stop":
                CodeScanner.getInstance(tela).stopService();
                return;
            case "classic":
            case "ultralight":
                byte[] uid = HexUtil.hexStringToByteArray(args.get(0));
                // The terminal has an NFC controller.
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
                // A new module is made for every card job, so a new card replaces the previous
                // module in nfc, along with its connection state.
                nfc = new ContactlessModule(app, tela, NfcAdapter.getDefaultAdapter(app));
                // The card's intent is handed straight to intentReceived; the module never gets it
                // through NFC dispatch.
                nfc.intentReceived((job.get(0).equals("classic") ? PlainMifare.classic(uid) : PlainMifare.ultralight(uid)).intent());
                System.out.println("contactless " + nfc.isContactlessExist() + ", card " + nfc.typeCard());
                return;
            case "connect":
                nfc.connect(Integer.parseInt(args.get(0)));
                System.out.println("connected " + nfc.isConnected());
                return;
            case "authA":
                System.out.println(nfc.authenticateSectorWithKeyA(Integer.parseInt(args.get(0)), HexUtil.hexStringToByteArray(args.get(1))));
                return;
            case "authB":
                System.out.println(nfc.authenticateSectorWithKeyB(Integer.parseInt(args.get(0)), HexUtil.hexStringToByteArray(args.get(1))));
                return;
            case "read":
                System.out.println(HexUtil.bytesToHexString(nfc.readBlock(Integer.parseInt(args.get(0)))));
                return;
            case "write":
                // Block size by card type: a MifareClassic block is 16 bytes, and any other type
                // takes 4-byte pages. copyOf pads short hex with zeros and cuts long hex. For
                // example, "write 4 0102" on a Classic card writes 01 02 followed by 14 zero
                // bytes.
                int tamanho = nfc.typeCard().equals(MifareClassic.class.getName()) ? 16 : 4;
                nfc.writeBlock(Integer.parseInt(args.get(0)), Arrays.copyOf(HexUtil.hexStringToByteArray(args.get(1)), tamanho));
                return;
            case "close":
                nfc.close();
                return;
            case "card":
                System.out.println(nfc.getType() + " id " + nfc.numberCardId() + ", " + nfc.getSize() + " bytes, "
                        + nfc.getSectorCount() + " sectors, " + nfc.getBlockCount() + " blocks, "
                        + nfc.getBlockCountInSector(0) + " in sector 0, timeout " + nfc.getTimeout()
                        + ", max transceive " + nfc.getMaxTransceiveLength() + ", connected " + nfc.isConnected());
                return;
            case "gsensor":
                gsensor(args);
                return;
            case "kiosk":
                kiosk(args.get(0).equals("on"), args.get(1), args.get(2));
                return;
            case "wait":
                // The condition never holds, so the main looper runs for the full MS milliseconds.
                ate(Long.parseLong(args.get(0)), () -> false);
                return;
            default:
                // Every other word, unknown ones included, ends up in signaler, which throws
                // IllegalArgumentException for words it does not know.
                signaler(job.get(0), args);
        }
    }

    private void scan(List<String> args) {
        CodeScanner scanner = CodeScanner.getInstance(tela);
        // "single" counts only as the first argument after the code text; anywhere else it is
        // taken as a type name.
        boolean single = !args.isEmpty() && args.get(0).equals("single");
        List<String> types = single ? args.subList(1, args.size()) : args;
        // The single-scan config is built on every call but passed only in the two single
        // branches.
        ScanConfig config = new ScanConfig();
        config.setScanMode(ScanMode.MODE_SINGLE_SCAN_CODE);
        // Five cases: no types uses all types; one type or a list goes with or without the config.
        // For example, [single, EAN_13, ITF] calls the config-and-list form.
        if (types.isEmpty()) scanner.scanCode(tela);
        else if (types.size() == 1 && single) scanner.scanCode(tela, config, types.get(0));
        else if (types.size() == 1) scanner.scanCode(tela, types.get(0));
        else if (single) scanner.scanCode(tela, config, types);
        else scanner.scanCode(tela, types);
    }

    private void imprimirLido() throws Exception {
        // The scanner gets five seconds to ask tela for a result activity.
        boolean entregue = entregarResultado(tela, 5000);
        // take is reached only after a result has been handed to onActivityResult.
        System.out.println(entregue ? "content " + tela.lidos.take() : "nothing read");
    }

    private void gsensor(List<String> distancias) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor is registered on the shadow manager before GSensor is created and
        // enabled.
        Sensor proximidade = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximidade);
        // A one-element array lets the callback lambda keep a count; each callback prints its
        // running number.
        int[] chamadas = new int[1];
        GSensor gsensor = new GSensor(app, () -> System.out.println("event " + ++chamadas[0]));
        gsensor.setEnableGSensor(true);
        for (String distancia : distancias) {
            // Each DISTANCE argument becomes one proximity event, sent to every registered
            // listener.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(proximidade, new float[]{Float.parseFloat(distancia)}).build());
        }
        gsensor.setEnableGSensor(false);
        // One more event is sent after disabling. If GSensor has unregistered, the count printed
        // next does not change, which shows whether disabling took effect.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximidade, new float[]{0}).build());
        System.out.println(chamadas[0] + " events");
    }

    private void kiosk(boolean on, String password, String pacote) {
        // Z1018 is set as the model before KioskMode is built, because that model is the one with
        // the kiosk feature.
        SystemProperties.set("ro.device.project", "Z1018");
        KioskMode kiosk = new KioskMode(tela);
        // Runs the looper for up to five seconds until KioskMode's private mDal field, read by
        // reflection, is set. setKioskMode runs after that, or after the timeout.
        ate(5000, () -> ReflectionHelpers.getField(kiosk, "mDal") != null);
        kiosk.setKioskMode(on, password, pacote);
        // Reads back the system settings and the lock-task property that setKioskMode is expected
        // to write. A missing property prints as an empty string.
        System.out.println("kiosk app " + Settings.System.getString(app.getContentResolver(), "KIOSK_APP_PACKAGE_NAME")
                + ", password " + Settings.System.getString(app.getContentResolver(), "KIOSK_PASSWORD")
                + ", lock task " + SystemProperties.get("persist.sys.kiosk.lock_task", ""));
    }

    private void signaler(String job, List<String> args) {
        // n is the last argument as a number: the duration or value every LED job ends with. For
        // example, "color FF0000 500" gives 500, and "hsv 10 20 30" gives 30 for V. The signaler
        // job's optional "none" is not a number, so n stays 0 for it.
        int n = args.isEmpty() || job.equals("signaler") ? 0 : Integer.parseInt(args.get(args.size() - 1));
        switch (job) {
            case "signaler":
                signaler = Signaler.getInstance(app, status -> System.out.println("status " + status));
                // With no argument, the device is plugged in first and passed on so that iniciar
                // grants it permission. With "none", the service starts with no device attached.
                iniciar(signaler, app, args.isEmpty() ? Sinalizador.conectar(app) : null);
                break;
            case "color":
                // The hex text gets a "#" prefix for parseColor. For example, 00FF00 becomes
                // "#00FF00", which is full green.
                signaler.setColor(Color.valueOf(Color.parseColor("#" + args.get(0))), n);
                break;
            case "hsv":
                signaler.sendHSV(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), n);
                break;
            case "off":
                signaler.setOff(n);
                break;
            case "blink":
                // Starts a red blink with fixed parameters, runs the looper for n ms, and then
                // stops it.
                signaler.startBlink(Color.valueOf(Color.RED), 100, 100, 100, 100);
                ate(n, () -> false);
                signaler.stopBlink();
                break;
            case "rainbow":
                signaler.startRainbowDemo();
                ate(n, () -> false);
                signaler.stopRainbowDemo();
                break;
            case "flash":
                signaler.setFlash(n);
                break;
            case "signaler-stop":
                signaler.stopService();
                // Cleared so that main does not stop the service a second time.
                signaler = null;
                break;
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
        // Every job waits for the device to go quiet, so the lines printed below include all
        // commands the job produced.
        aguardarSinalizador();
        List<String> linhas = Sinalizador.linhas();
        // Only lines past linhasVistas are new. Sinalizador only ever appends to its list, so the
        // index stays valid between jobs.
        for (String linha : linhas.subList(linhasVistas, linhas.size())) System.out.println("device: " + linha);
        linhasVistas = linhas.size();
    }

    /** Lets the signaler work until its device has received nothing new for half a second. */
    public static void aguardarSinalizador() {
        // vistas starts at -1, so the first check always records the current count and opens the
        // half-second window; desde holds the time of the last change.
        int[] vistas = {-1};
        long[] desde = {0};
        ate(30000, () -> {
            if (Sinalizador.linhas().size() != vistas[0]) {
                vistas[0] = Sinalizador.linhas().size();
                desde[0] = System.currentTimeMillis();
            }
            // For example, if lines arrive at t=0 and t=200, the wait ends just after t=700. A
            // device that keeps receiving ends the wait at 30 s.
            return System.currentTimeMillis() - desde[0] > 500;
        });
    }

    /**
     * Android's part when an activity asks another for a result: it starts the one asked for and
     * hands its result to the caller's onActivityResult. False when nothing was asked in time.
     */
    @SuppressWarnings("unchecked")
    public static boolean entregarResultado(Activity caller, long ms) throws Exception {
        ShadowActivity shadow = shadowOf(caller);
        ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult consumes one request each time it returns one; the
        // assignment inside the condition keeps the request that ended the wait.
        if (!ate(ms, () -> (pedido[0] = shadow.getNextStartedActivityForResult()) != null)) return false;
        // The request must name an explicit component, since the class to build comes from its
        // class name.
        Class<? extends Activity> chamada = (Class<? extends Activity>) Class.forName(pedido[0].intent.getComponent().getClassName());
        // The activity that was asked for is only created, with the request's intent. The result
        // it sets during onCreate is what gets handed back.
        ShadowActivity chamadaShadow = shadowOf(Robolectric.buildActivity(chamada, pedido[0].intent).create().get());
        // receiveResult matches the original request by its intent and calls the caller's
        // onActivityResult with the asked activity's code and data.
        shadow.receiveResult(pedido[0].intent, chamadaShadow.getResultCode(), chamadaShadow.getResultIntent());
        return true;
    }

    /**
     * Signaler.startService with Android's part: the UsbService it starts is created, its binder
     * goes to the bindService call and, when the signaler is plugged in, the user accepts the USB
     * permission that the service asks for.
     */
    public static UsbService iniciar(Signaler signaler, Application app, UsbDevice sinalizador) {
        ServiceController<UsbService> service = Robolectric.buildService(UsbService.class);
        // The binder is registered before startService, so that the signaler's bindService gets
        // it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbService.class), service.get().onBind(null));
        signaler.startService();
        // The service's onCreate and onStartCommand run after the signaler asked for it, with
        // flags 0 and start id 1.
        service.create().startCommand(0, 1);
        if (sinalizador != null) {
            // Plays the user accepting the USB permission: a broadcast limited to this package,
            // carrying the device and a grant flag of true.
            app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").setPackage(app.getPackageName())
                    .putExtra(UsbManager.EXTRA_DEVICE, sinalizador).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        }
        // The port opens, then the ready notice comes half a second later.
        ate(600, () -> false);
        // The same service instance whose binder was registered above.
        return service.get();
    }

    /** Runs the main looper (its clock keeping up) for up to ms milliseconds, or until the condition holds. */
    public static boolean ate(long ms, BooleanSupplier condition) {
        // The deadline is fixed at the start. Each pass advances the looper clock by the real time
        // since the last pass, at least 1 ms, so posted delays elapse about as fast as real time.
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            // The condition is checked before the deadline, so a condition that holds at the last
            // pass still returns true. A timeout returns false.
            if (now > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            try {
                // The 5 ms sleep between passes lets other threads make progress instead of the
                // loop spinning.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if it had timed out.
                return false;
            }
        }
        return true;
    }
}
