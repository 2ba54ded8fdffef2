/*
 * Drives libdal's DalLiteUser under Robolectric from comma-separated jobs. A job either acts on
 * the simulated device through DeviceService (keys, cards, camera, tamper, display readout) or
 * calls a module method by reflection. For a call, call finds a public method with the given name
 * and argument count whose parameters value can build from the argument texts. It invokes the
 * method, running MSR calls on a worker thread through onWorker while the main looper runs, and
 * prints the result with text. A failing job prints its exception, and the next job still runs.
 */
package br.com.alvonia.libdal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.app.pos.CustomUsageStats;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.Button;

import br.com.alvonia.libdal.enums.PhysicalKey;
import br.com.alvonia.libdal.impl.DalLiteUser;
import br.com.alvonia.libdal.interfaces.IMSR;
import br.com.alvonia.libdal.util.BytesTypeValue;
import br.com.alvonia.libdal.util.HexUtil;

import com.fenvotec.sammiautopre.Speaker;
import com.topwise.cloudpos.service.Camera;
import com.topwise.cloudpos.service.Card;
import com.topwise.cloudpos.service.DeviceService;
import com.topwise.cloudpos.service.MagCard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The libdal example: {@code ./run br.com.alvonia.libdal.LibdalExample JOB [, JOB ...]}, each job
 * printing what came back. A job is a call, {@code MODULE METHOD ARGS...}: the module from
 * DalLiteUser.getInstance(context) and its getter (dal, system, info, pm, audio, clock, led, kms,
 * crypt, cl, msr, smart, printer), then its method, as a caller makes it. An argument is text, a number,
 * true/false, an enum's name, a comma list (lists, String..., int[]), hex:HEX (bytes), #N (an out
 * buffer of N bytes or ints, printed after the call; # alone a BytesTypeValue), null,
 * pkg/Class (ComponentName), a zone id (TimeZone), k=v;k=v (ContentValues), an image file
 * (Bitmap), pkg,begin,end,lastUsed,foregroundMs,launches (CustomUsageStats), any word for a Button
 * or an Activity; a listener prints what it is told. MSR calls run on a worker thread while the
 * main thread delivers broadcasts. The run's own jobs act on the device:
 * <pre>
 * model MODEL          the model the device reports (ro.device.project)
 * grant [LEVEL ...]    the levels (customer enhanced factory) the device grants this app
 * press KEY ...        presses POS keys (PhysicalKey names)
 * camera FILE          shows the camera a code image
 * tamper FLAGS REG     opens the case: tamper lines (bit 0 low, bit 1 high), dry-ice register (hex)
 * wait MS              lets listeners and the device run
 * pinpad KEYS          presses PIN pad keys: digits, E enter, X cancel, B back
 * tap TYPE UID OPT...  holds a contactless card to the reader: TYPE the reader's code (0x20 MIFARE
 *                      1K, 0x40 4K, 0x50 Ultralight, 0x51 Ultralight C, 0x70 DESFire, 1 type A CPU,
 *                      2 type B), UID hex; OPT ats=HEX atqa=HEX keys=KEYA,KEYB sig=HEX APDU=REPLY
 * remove               takes the contactless cards away
 * insert ATR OPT...    inserts an IC card (ATR hex; OPT APDU=REPLY)
 * psam N ATR OPT...    inserts a PSAM in reader N (1 or 2)
 * swipe T1 T2 T3       swipes a card with these tracks ("" for none) once MSR listens
 * device               prints what the device shows: LEDs, small screen, tones, packages, toast
 * </pre>
 */
public final class LibdalExample {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One DalLiteUser for the whole run, so module state carries over from one job to the next.
     */
    private final DalLiteUser dal = DalLiteUser.getInstance(context);
    /**
     * The device side that the run's own jobs act on and that the device job reads back.
     */
    private final DeviceService device = DeviceService.served();

    public static void main(String[] args) throws Exception {
        LibdalExample example = new LibdalExample();
        List<String> job = new ArrayList<>();
        // copyOf appends a null sentinel, so the last job runs without a trailing comma. Empty
        // jobs, from a leading comma or ",,", are skipped.
        for (String arg : Arrays.copyOf(args, args.length + 1)) {
            if (arg != null && !arg.equals(",")) {
                job.add(arg);
            } else if (!job.isEmpty()) {
                try {
                    // An exception from a job is printed, and the remaining jobs still run.
                    example.run(job);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                job.clear();
            }
        }
    }

    private Object module(String name) {
        switch (name) {
            case "dal": return dal;
            case "system": return dal.getSystemManager();
            case "info": return dal.getINFO();
            case "pm": return dal.getPM();
            case "audio": return dal.getAUDIO();
            case "clock": return dal.getCLOCK();
            case "led": return dal.getLED();
            case "kms": return dal.getKMS();
            case "crypt": return dal.getCRYPT();
            case "cl": return dal.getCL();
            case "msr": return dal.getMSR();
            case "smart": return dal.getSMART();
            case "printer": return dal.getPRNTR();
            // An unknown name gives null, which run reports as "no job".
            default: return null;
        }
    }

    private void run(List<String> job) throws Exception {
        System.out.println("> " + String.join(" ", job));
        List<String> args = job.subList(1, job.size());
        switch (job.get(0)) {
            case "model":
                SystemProperties.set("ro.device.project", args.get(0));
                return;
            case "grant":
                device.pm().grant(context.getPackageName(), args.toArray(new String[0]));
                return;
            case "press":
                // Each key is looked up by its PhysicalKey name and pressed in the given order.
                for (String key : args) device.system().pressKey(PhysicalKey.valueOf(key).getKeyCode());
                return;
            case "camera":
                // The folder comes from the Camera.FOLDER system property, with target/camera as
                // the default. The file is copied in under its own name, and Files.copy fails if a
                // file of that name is already there.
                Path folder = Paths.get(System.getProperty(Camera.FOLDER, "target/camera"));
                Files.createDirectories(folder);
                Files.copy(Paths.get(args.get(0)), folder.resolve(Paths.get(args.get(0)).getFileName()));
                return;
            case "tamper":
                // Flags go through Integer.decode, so 3 and 0x3 are the same. The register is read
                // as unsigned hex, so a value such as FFFFFFFF still fits in an int.
                device.shellMonitor().tamper(Integer.decode(args.get(0)), Integer.parseUnsignedInt(args.get(1), 16));
                return;
            case "wait":
                // Unlike easylayer's wait, this sleeps without running the main looper.
                Thread.sleep(Long.parseLong(args.get(0)));
                return;
            case "pinpad":
                device.pinpad().press(args.get(0));
                return;
            case "tap":
                // TYPE goes through Integer.decode, so 0x20 and 32 give the same card.
                device.rfCard().tap(card(new Card(Integer.decode(args.get(0)), hex(args.get(1))), args.subList(2, args.size())));
                return;
            case "remove":
                device.rfCard().remove();
                return;
            case "insert":
                device.icCard().insert(card(new Card(hex(args.get(0))), args.subList(1, args.size())));
                return;
            case "psam":
                device.psam(Integer.parseInt(args.get(0))).insert(card(new Card(hex(args.get(1))), args.subList(2, args.size())));
                return;
            case "swipe":
                // Copied because args is a view of job, which main clears as soon as run returns,
                // while the thread reads the tracks later.
                List<String> tracks = new ArrayList<>(args);
                Thread swipe = new Thread(() -> {
                    try {
                        while (!listening(MagCard.ACTION)) Thread.sleep(20);
                        device.magCard().swipe(tracks.get(0), tracks.get(1), tracks.get(2));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
                // A daemon thread, so a swipe still waiting at the end does not keep the JVM
                // running.
                swipe.setDaemon(true);
                swipe.start();
                return;
            case "device":
                Bitmap shown = device.smallScreen().shown();
                System.out.println("LEDs lit: " + device.led().lit());
                // A null bitmap prints as "system": nothing of the app's own is on the small
                // screen.
                System.out.println("small screen: " + (shown == null ? "system" : shown.getWidth() + "x" + shown.getHeight())
                        + ", brightness " + device.smallScreen().getSmallScreenBrightness());
                System.out.println("tones played: " + Speaker.played());
                System.out.println("packages installed: " + device.pm().installed());
                System.out.println("CA certificates: " + device.system().certificates());
                System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
                return;
            default:
                Object module = module(job.get(0));
                // A module job needs at least a method name after the module.
                if (module == null || job.size() < 2) throw new IllegalArgumentException("no job " + job);
                call(module, job.get(1), job.subList(2, job.size()));
        }
    }

    /** The card with the options of a tap, insert or psam job. */
    private static Card card(Card card, List<String> options) {
        for (String option : options) {
            // The split keeps any "=" inside the value. keys takes two hex keys separated by a
            // comma. Any other key is an APDU with its reply, for example 00A40400=9000.
            String[] pair = option.split("=", 2);
            switch (pair[0]) {
                case "ats": card.reset(hex(pair[1])); break;
                case "atqa": card.atqa(hex(pair[1])); break;
                case "keys": card.keys(hex(pair[1].split(",")[0]), hex(pair[1].split(",")[1])); break;
                case "sig": card.signature(hex(pair[1])); break;
                default: card.answer(pair[0], pair[1]);
            }
        }
        return card;
    }

    /** Whether the app has a receiver registered for the action (it may be registering now). */
    public static boolean listening(String action) {
        try {
            // A receiver registering at the same moment can throw ConcurrentModificationException;
            // that counts as not listening, and the caller polls again.
            return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action));
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    private static byte[] hex(String text) {
        return HexUtil.hexStringToByteArray(text);
    }

    /** Runs the call on a worker thread while the main thread runs what is posted to it. */
    private static Object onWorker(Callable<Object> call) throws Exception {
        // One-element arrays carry the result and the exception out of the lambda. The thread's
        // end, observed through join and isAlive, makes them visible here.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        Thread worker = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        worker.start();
        // The main looper is idled while the worker runs, because the MSR call waits for
        // broadcasts delivered on the main thread.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        // An exception from the call is rethrown on this thread; only Exception is caught on the
        // worker.
        if (failure[0] != null) throw failure[0];
        return result[0];
    }

    /** Calls the module's method of that name that takes the arguments given. */
    private void call(Object module, String name, List<String> args) throws Exception {
        // Overloads are tried in getMethods order. The first one with the right name and count
        // whose arguments all convert is used, so a text that several types accept goes to
        // whichever comes first.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) continue;
            Object[] values;
            try {
                values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value(method.getParameterTypes()[i], method.getGenericParameterTypes()[i], args.get(i));
                }
            } catch (RuntimeException e) {
                continue;
            }
            try {
                // MSR modules are detected by interface, so each of their calls runs through
                // onWorker.
                Object result = module instanceof IMSR ? onWorker(() -> method.invoke(module, values)) : method.invoke(module, values);
                System.out.println("= " + (method.getReturnType() == void.class ? "done" : text(result)));
            } catch (InvocationTargetException e) {
                // An exception thrown by the method itself is printed, not rethrown, so the out
                // buffers below are still shown.
                System.out.println("! " + e.getCause());
            }
            for (int i = 0; i < values.length; i++) {
                // Arguments written as #N or # were out buffers; their content after the call is
                // printed, such as the 8 bytes a method filled for #8.
                if (args.get(i).startsWith("#")) System.out.println("  " + args.get(i) + " = " + text(values[i]));
            }
            return;
        }
        throw new IllegalArgumentException("no " + name + " with " + args.size() + " arguments like " + args);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, Type generic, String arg) {
        // Order matters: #N and null are handled before any parsing by type. "#16" for a byte[]
        // gives a new 16-byte array, while for a String it stays the text "#16". A bare "#" for an
        // array fails to parse, so that overload is skipped.
        if (arg.startsWith("#") && type.isArray()) return Array.newInstance(type.getComponentType(), Integer.parseInt(arg.substring(1)));
        if (arg.equals("null") && !type.isPrimitive()) return null;
        // Any argument for a BytesTypeValue parameter gives a fresh holder; the text itself is
        // ignored.
        if (type == BytesTypeValue.class) return new BytesTypeValue();
        // Decoded as an int and then cast, so 0xFF gives -1.
        if (type == byte.class) return (byte) Integer.decode(arg).intValue();
        if (type == Button.class) return new Button(RuntimeEnvironment.getApplication());
        if (type == Activity.class) return Robolectric.setupActivity(Activity.class);
        if (type == byte[].class && arg.startsWith("hex:")) return hex(arg.substring(4));
        if (type == String.class) return arg;
        // Integer.decode accepts 0x and # hex, and a leading zero means octal, so "010" gives 8.
        if (type == int.class) return Integer.decode(arg);
        if (type == long.class) return Long.parseLong(arg);
        if (type == float.class) return Float.parseFloat(arg);
        // parseBoolean returns false for anything other than "true" in any case, so a boolean
        // parameter never rejects an argument.
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, arg);
        if (type == byte[].class) return arg.getBytes();
        if (type == int[].class) return Arrays.stream(arg.split(",")).mapToInt(Integer::parseInt).toArray();
        if (type == String[].class) return arg.split(",");
        if (type == List.class) {
            // The element class is read from the parameter's generic type and used as an enum;
            // each comma item must be one of its constant names.
            Class<Enum> element = (Class<Enum>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (String item : arg.split(",")) list.add(Enum.valueOf(element, item));
            return list;
        }
        if (type == ComponentName.class) return ComponentName.unflattenFromString(arg);
        if (type == TimeZone.class) return TimeZone.getTimeZone(arg);
        if (type == Bitmap.class) return BitmapFactory.decodeFile(arg);
        if (type == ContentValues.class) {
            ContentValues values = new ContentValues();
            // Each pair is split at its first "=", and the values go in as strings. For example,
            // "a=1;b=x=y" gives a="1" and b="x=y".
            for (String pair : arg.split(";")) values.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
            return values;
        }
        if (type == CustomUsageStats.class) {
            String[] f = arg.split(",");
            return new CustomUsageStats(f[0], Long.parseLong(f[1]), Long.parseLong(f[2]), Long.parseLong(f[3]),
                    Long.parseLong(f[4]), Integer.parseInt(f[5]));
        }
        // Any interface parameter becomes a proxy listener that prints each call and its
        // arguments. asBinder returns null without printing.
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, values) -> {
                if (method.getName().equals("asBinder")) return null;
                System.out.println("  " + type.getSimpleName() + "." + method.getName() + " " + text(values));
                // Calls that return int get 0, calls that return boolean get false, and all others
                // get null.
                return method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? false : null;
            });
        }
        throw new IllegalArgumentException("cannot make a " + type.getSimpleName() + " of " + arg);
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            // Hex, followed by the bytes as text with non-printable bytes shown as ".", so 0x41
            // 0x00 shows as "A.".
            return HexUtil.bytesToHexString(bytes) + " \"" + new String(bytes).replaceAll("[^\\x20-\\x7e]", ".") + "\"";
        }
        if (value instanceof int[]) return Arrays.toString((int[]) value);
        if (value instanceof BytesTypeValue) return text(((BytesTypeValue) value).getData());
        // Object arrays, such as a proxy's call arguments, print as lists, each element through
        // text.
        if (value instanceof Object[]) return text(Arrays.asList((Object[]) value));
        if (value instanceof KeyEvent) {
            KeyEvent event = (KeyEvent) value;
            return (event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode();
        }
        if (value instanceof X509Certificate) return ((X509Certificate) value).getSubjectX500Principal().getName();
        if (value instanceof List) {
            StringBuilder list = new StringBuilder("[");
            for (Object item : (List<?>) value) list.append(list.length() == 1 ? "" : ", ").append(text(item));
            return list.append("]").toString();
        }
        // libdal's own non-enum objects print their public instance fields, such as {a=1, b=x}.
        // Enums and all other values use String.valueOf.
        if (value != null && !(value instanceof Enum) && value.getClass().getName().startsWith("br.com.alvonia")) {
            StringBuilder fields = new StringBuilder("{");
            try {
                for (Field field : value.getClass().getFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    // Field values are printed with their own toString, not through text, so a
                    // byte[] field shows as an array reference.
                    fields.append(fields.length() == 1 ? "" : ", ").append(field.getName()).append("=").append(field.get(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return fields.append("}").toString();
        }
        return String.valueOf(value);
    }
}
