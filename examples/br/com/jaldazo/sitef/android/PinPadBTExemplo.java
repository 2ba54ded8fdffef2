/*
 * Runs a scripted session against PinPadDriverBT, with Robolectric's Bluetooth shadows acting as
 * the pinpad, and prints each step as "line -> result". Settings lines build the PinPadCtrl, the
 * bonded devices and the single shared socket when the first step arrives. Every driver call then
 * goes through noCliente, which runs it on one client thread while the main looper is idled. The
 * static desconexao is set by main and consumed by noCliente, so a "desconecta" only takes effect
 * during the next call that goes through noCliente.
 */
package br.com.jaldazo.sitef.android;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import br.com.alvonia.gpinpad.api.lite.abecs.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the SiTef client that loads the pinpad drivers: builds a PinPadCtrl from its input, creates
 * PinPadDriverBT and calls it as the client does, on its own thread while the main looper runs,
 * printing what came back. Robolectric's Bluetooth shadows stand in for the pinpad: the bonded
 * devices, and a socket whose input the run feeds and whose output it reads. Settings come first,
 * then the steps, one per argument or per line of a file:
 * <pre>
 * endereco=ADDR prefixo=NAME tipo=N   the PinPadCtrl (tipo 1 automatico, 2 bluetooth, 5 biblioteca)
 * pareado=NAME@ADDR                   a bonded device (any number; Robolectric gives all one socket)
 * findDevice | connectDevice | start | terminate | flush | features | getBcVersion
 * write HEX                           the driver sends a frame; prints what the pinpad got
 * pinpad HEX                          the pinpad sends these bytes
 * readCtrl MS | readSyn MS | readData MS
 * setBcVersion V | loadLastBcVersion | novo (a new driver on the same PinPadCtrl)
 * desconecta MS                       the link drops MS ms into the next step
 * </pre>
 */
public final class PinPadBTExemplo {
    /**
     * A single thread runs every driver call, one at a time and in script order. It is a daemon so
     * it never keeps the JVM alive on its own.
     */
    private static final ExecutorService CLIENTE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cliente");
        t.setDaemon(true);
        return t;
    });
    /** A pending disconnection, in ms into the next client call (-1: none). */
    static long desconexao = -1;

    public static void main(String[] args) throws Exception {
        // The script comes from a file only when there is exactly one argument and it names a
        // regular file. Otherwise every argument is one step, so a lone "start" that is not a file
        // runs as a step.
        Path file = args.length == 1 ? Paths.get(args[0]) : null;
        List<String> linhas = file != null && Files.isRegularFile(file) ? Files.readAllLines(file) : Arrays.asList(args);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = adaptador();
        String endereco = null, prefixo = null;
        int tipo = 1;
        Set<String> pareados = new LinkedHashSet<>();
        PinPadCtrl ctrl = null;
        PinPadDriverBT driver = null;
        BluetoothSocket pinpad = null;
        for (String linha : linhas) {
            linha = linha.trim();
            if (linha.isEmpty() || linha.startsWith("#")) continue;
            // The command is split from the rest at the first whitespace. arg is "" when the
            // command has nothing after it.
            String[] w = linha.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            // Settings are read only until the first step. Once ctrl exists, a word containing '='
            // reaches the step switch and is rejected as unknown.
            if (ctrl == null && w[0].contains("=")) {
                String[] kv = w[0].split("=", 2);
                switch (kv[0]) {
                    case "endereco": endereco = kv[1]; break;
                    case "prefixo": prefixo = kv[1]; break;
                    case "tipo": tipo = Integer.parseInt(kv[1]); break;
                    // This takes the rest of the trimmed line, not kv[1], because w[0] stops at
                    // the first space and would cut a device name that contains one.
                    case "pareado": pareados.add(linha.substring("pareado=".length())); break;
                    default: throw new IllegalArgumentException(linha);
                }
                continue;
            }
            // The first step builds ctrl, the bonded devices and the driver, exactly once. Without
            // any settings, endereco and prefixo are null and tipo is 1.
            if (ctrl == null) {
                ctrl = new PinPadCtrl(endereco, prefixo, tipo);
                pinpad = pareia(adapter, pareados.toArray(new String[0]));
                driver = new PinPadDriverBT(app, ctrl, adapter);
            }
            // d is a fresh local on every line, so lambdas always use the current driver,
            // including one replaced by "novo".
            PinPadDriverBT d = driver;
            Object r;
            switch (w[0]) {
                case "findDevice": r = noCliente(() -> nome(d.findDevice())); break;
                case "connectDevice": r = noCliente(() -> { d.connectDevice(); return nome(d.btDevice); }); break;
                case "start": r = noCliente(d::start); break;
                case "terminate": r = noCliente(() -> { d.terminate(); return "ok"; }); break;
                case "flush": r = noCliente(() -> { d.flush(); return "ok"; }); break;
                case "features": r = noCliente(d::getFeatures); break;
                case "getBcVersion": r = noCliente(d::getCurrentBcVersion); break;
                case "setBcVersion": r = noCliente(() -> { d.setCurrentBcVersion(arg); return "ok"; }); break;
                // This call and "novo" run on the main thread, not through noCliente, so they do
                // not consume a pending disconnection.
                case "loadLastBcVersion": PinPadDriverExternal.loadLastBcVersion(app); r = "ok"; break;
                // The new driver shares the same ctrl, bonded devices and socket, so the pinpad's
                // unread input and unread output carry over.
                case "novo": driver = new PinPadDriverBT(app, ctrl, adapter); r = "ok"; break;
                case "write":
                    r = noCliente(() -> d.write(hex(arg)));
                    // The sink is drained at this point, so the hex shows everything written since
                    // the last drain, including bytes from earlier steps such as start.
                    r += ", pinpad recebeu " + hex(recebido(pinpad));
                    break;
                case "pinpad": envia(pinpad, arg); r = "ok"; break;
                case "readCtrl": r = texto(noCliente(() -> d.readCtrl(Integer.parseInt(arg)))); break;
                case "readSyn": r = texto(noCliente(() -> d.readSyn(Integer.parseInt(arg)))); break;
                case "readData": r = texto(noCliente(() -> d.readData(Integer.parseInt(arg)))); break;
                // Only the delay is stored here. If the next noCliente call ends before the delay
                // passes, the disconnection stays pending for the call after it.
                case "desconecta": desconexao = Long.parseLong(arg); r = "ok"; break;
                default: throw new IllegalArgumentException(linha);
            }
            System.out.println(linha + " -> " + r);
        }
        // System.exit ends the JVM regardless of any threads the driver or Robolectric may still
        // be running.
        System.exit(0);
    }

    /** The adapter that the client gets from the system. */
    public static BluetoothAdapter adaptador() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /**
     * Bonds the devices ("NAME@ADDR") and gives them the pinpad's socket (Robolectric hands one
     * socket to every device; it reports the first device as its remote end).
     */
    public static BluetoothSocket pareia(BluetoothAdapter adapter, String... dispositivos) {
        Set<BluetoothDevice> pareados = new LinkedHashSet<>();
        for (String nomeEndereco : dispositivos) {
            // The address is whatever follows the last '@', so a name may contain '@'. An entry
            // without any '@' makes the name substring throw.
            int arroba = nomeEndereco.lastIndexOf('@');
            BluetoothDevice device = adapter.getRemoteDevice(nomeEndereco.substring(arroba + 1));
            shadowOf(device).setName(nomeEndereco.substring(0, arroba));
            pareados.add(device);
        }
        // This replaces the adapter's bonded set with exactly these devices. The LinkedHashSet
        // keeps script order, so the first pareado line is the first device.
        shadowOf(adapter).setBondedDevices(pareados);
        // ShadowBluetoothSocket.create is reached by reflection and given the first device, or
        // null when nothing was bonded.
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ClassParameter.from(BluetoothDevice.class, pareados.isEmpty() ? null : pareados.iterator().next()));
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
        return socket;
    }

    /**
     * Runs a driver call on the client's thread while the main looper runs (the driver's broadcast
     * receiver lives there); a pending disconnection is broadcast when its time comes.
     */
    public static <T> T noCliente(Callable<T> chamada) throws Exception {
        long inicio = System.currentTimeMillis();
        Future<T> f = CLIENTE.submit(chamada);
        // The loop polls every 5 ms, idling the main looper each time so that broadcasts and
        // posted work run while the client thread is blocked.
        while (!f.isDone()) {
            if (desconexao >= 0 && System.currentTimeMillis() - inicio >= desconexao) {
                // The value is reset before broadcasting so that ACL_DISCONNECTED is sent only
                // once. For example, "desconecta 200" fires about 200 ms after the next call is
                // submitted, if that call is still running.
                desconexao = -1;
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A final idle runs anything the call posted in its last moments before the result is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        // An exception thrown by the call comes back here wrapped in an ExecutionException and
        // ends the run.
        return f.get();
    }

    /** The pinpad sends these bytes (hex) to the driver. */
    public static void envia(BluetoothSocket pinpad, String hex) throws Exception {
        // Bytes written to the feeder become readable on the socket's input stream, which is the
        // side the driver reads.
        shadowOf(pinpad).getInputStreamFeeder().write(hex(hex));
    }

    /** What the driver has written to the pinpad so far. */
    public static byte[] recebido(BluetoothSocket pinpad) throws Exception {
        InputStream sink = shadowOf(pinpad).getOutputStreamSink();
        byte[] b = new byte[sink.available()];
        // The buffer is sized by available() and trimmed to what read actually returned. A read of
        // -1 at end of stream becomes an empty array.
        return Arrays.copyOf(b, Math.max(sink.read(b, 0, b.length), 0));
    }

    public static byte[] hex(String s) {
        // Whitespace is stripped first so that hex can be written in groups such as "02 41 03".
        return Utils.Hex.fromHex(s.replaceAll("\\s", ""));
    }

    static String hex(byte[] b) {
        return Utils.Hex.toHex(b);
    }

    private static String nome(BluetoothDevice d) {
        return d == null ? null : d.getName() + " [" + d.getAddress() + "]";
    }

    private static String texto(PinPadDriverReadResult<?> r) {
        // Only a byte[] or a single Byte is printed as hex; data of any other type prints as null.
        Object data = r.data instanceof byte[] ? hex((byte[]) r.data) : r.data instanceof Byte ? hex(new byte[]{(Byte) r.data}) : null;
        return "error=" + r.error + " complete=" + r.complete + " data=" + data;
    }
}
