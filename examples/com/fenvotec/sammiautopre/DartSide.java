/*
 * Drives the Flutter engine of MainActivity from the Dart end under Robolectric. main reads
 * commands from a file or from its arguments. start grants the camera and builds the activity.
 * call registers a message handler for the channel, invokes the method and then hands control to
 * idle, which pumps the main looper until the reply arrives or time runs out. A listen call starts
 * the app's event stream, whose events come back as messages on the same channel name, so the
 * handler set before invoking already catches them. Those events collect in the shared events
 * list.
 */
package com.fenvotec.sammiautopre;

import android.Manifest;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Dart side of the app: starts MainActivity and sends its engine the channel calls it is
 * given, one per line in a file or one per argument, printing every reply, error and event.
 * <pre>
 * CHANNEL METHOD [name=value ...]   value: an integer, true/false, "text", @file (its bytes) or text
 * CHANNEL listen                    starts an event channel; its events are printed as they come
 * wait MS                           lets the app run for MS milliseconds
 * </pre>
 */
public final class DartSide {
    /**
     * Matches name=value, where the value is either double-quoted text without inner quotes (group
     * 3, spaces kept) or a run of non-space characters (group 2); a="x y" b=5 gives a as "x y" and
     * b as 5.
     */
    private static final Pattern ARGUMENT = Pattern.compile("(\\w+)=(\"([^\"]*)\"|\\S*)");

    private final DartExecutor dart;
    /** Every event the app sent, as "channel: event". */
    public final List<String> events = new ArrayList<>();

    public DartSide(MainActivity activity) {
        // Every call and every event handler of this class goes through this messenger from the
        // activity's engine, so the activity must already be set up.
        dart = activity.getFlutterEngine().getDartExecutor().getDartSide();
    }

    /** Starts the app; its user has allowed the camera. */
    public static DartSide start() {
        // Granted before the activity is built, so the app finds the camera permission already
        // held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() takes the activity through create, start and resume, so its engine exists before
        // the constructor asks for it.
        return new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    public static void main(String[] args) throws Exception {
        // A single argument naming an existing file is read as a script; otherwise every argument
        // is one command line, so a lone command that is not a file path still runs.
        Path file = args.length == 1 ? Paths.get(args[0]) : null;
        List<String> lines = file != null && Files.isRegularFile(file) ? Files.readAllLines(file) : Arrays.asList(args);
        DartSide side = start();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // At most three words: channel, method and the untouched rest for arguments; a wait
            // line uses words[1] as milliseconds, and a one-word line has no words[1] and throws.
            String[] words = line.split("\\s+", 3);
            if (words[0].equals("wait")) {
                // No reply is passed, so idle runs the full time.
                side.idle(Long.parseLong(words[1]), null);
                continue;
            }
            System.out.println(line + " -> " + side.call(words[0], words[1], words.length > 2 ? arguments(words[2]) : null));
        }
        // Exits with status 0 even when calls came back as errors or unanswered.
        System.exit(0);
    }

    /** Sends one call and lets the app run until it answers (20 s at most). */
    public Reply call(String channel, String method, Object arguments) {
        // Set before invoking so events sent in answer to this call are caught; each call replaces
        // any earlier handler on its channel, and each message is decoded into a Reply whose text
        // is stored and printed.
        dart.setMessageHandler(channel, (event, reply) -> {
            Reply decoded = new Reply();
            MethodChannel.deliver(event, decoded);
            String line = channel + ": " + decoded;
            events.add(line);
            System.out.println("event " + line);
        });
        Reply reply = new Reply();
        new MethodChannel(dart, channel).invokeMethod(method, arguments, reply);
        // A call that never answers returns after 20000 ms with answered false, printed as (no
        // answer).
        idle(20000, reply);
        return reply;
    }

    /** Runs the main looper for up to ms milliseconds, or until the reply has come. */
    public void idle(long ms, Reply reply) {
        // Wall-clock deadline; each turn runs every task ready on the paused main looper, then
        // sleeps 5 ms before checking again.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && (reply == null || !reply.answered)) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, possibly leaving the reply unanswered.
                return;
            }
        }
    }

    static Map<String, Object> arguments(String text) throws Exception {
        Map<String, Object> arguments = new LinkedHashMap<>();
        Matcher m = ARGUMENT.matcher(text);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3) : m.group(2);
            Object parsed = value;
            if (m.group(3) == null && value.matches("-?\\d+")) parsed = Integer.valueOf(value);
            else if (m.group(3) == null && value.matches("true|false")) parsed = Boolean.valueOf(value);
            else if (m.group(3) == null && value.startsWith("@")) parsed = Files.readAllBytes(Paths.get(value.substring(1)));
            arguments.put(m.group(1), parsed);
        }
        return arguments;
    }

    /** The answer to one call: a value, an error, or not implemented. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Volatile because idle polls this flag while a result may be set from elsewhere.
         */
        public volatile boolean answered;
        public Object value;
        public String code;
        public String message;
        public boolean notImplemented;

        Reply() {
        }

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        @Override
        public String toString() {
            // A byte[] value prints its elements through Arrays.toString instead of the array's
            // identity.
            if (!answered) return "(no answer)";
            if (notImplemented) return "not implemented";
            if (code != null) return "error " + code + ": " + message;
            return value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value);
        }
    }
}
