package br.com.alvonia.gpinpad;

import br.com.alvonia.gpinpad.api.lite.EX10;
import br.com.alvonia.gpinpad.api.lite.FileSystemUpgrade;
import br.com.alvonia.gpinpad.api.lite.MF02;
import br.com.alvonia.gpinpad.api.lite.MF03;
import br.com.alvonia.gpinpad.api.lite.abecs.ConnectionThread;
import br.com.alvonia.gpinpad.api.lite.abecs.DMF;
import br.com.alvonia.gpinpad.api.lite.abecs.DSI;
import br.com.alvonia.gpinpad.api.lite.abecs.DSP;
import br.com.alvonia.gpinpad.api.lite.abecs.GCD;
import br.com.alvonia.gpinpad.api.lite.abecs.MLI;
import br.com.alvonia.gpinpad.api.lite.abecs.Promise;
import br.com.alvonia.gpinpad.api.lite.abecs.Response;
import br.com.alvonia.gpinpad.api.lite.abecs.SerialConnectionThread;
import br.com.alvonia.gpinpad.api.lite.abecs.SerialPortConnection;
import br.com.alvonia.gpinpad.api.lite.abecs.Utils;
import br.com.alvonia.gpinpad.standin.PinpadStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs gpinpad commands on a serial port and prints what came back:
 * {@code [--stand-in] [--keys DIGITS] PORT COMMAND ARGS... [+ COMMAND ARGS...]}, where COMMAND is
 * ports, DSP text, DSI name, DMF name..., MLI file name, GCD msgIdx [min max [timeout]], CAN,
 * FS file..., MF02 option size text, MF03 option hexmap text, or EX10 option color size duration
 * msgId line.... --stand-in starts the pinpad stand-in on PORT first; --keys types the digits on
 * it.
 */
public class GPinpadExample {

    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<>(Arrays.asList(args));
        // remove(Object) reports whether the flag was there, so the flag may appear anywhere in
        // the arguments.
        boolean standIn = a.remove("--stand-in");
        String keys = null;
        int k = a.indexOf("--keys");
        if (k >= 0) {
            // The value after --keys is removed first, while k still points at the flag; removing
            // the flag first would shift the value onto index k.
            keys = a.remove(k + 1);
            a.remove(k);
        }
        // At least PORT and one command must remain.
        if (a.size() < 2) {
            System.err.println("usage: GPinpadExample [--stand-in] [--keys DIGITS] PORT COMMAND ARGS... [+ COMMAND ARGS...]");
            System.exit(2);
        }
        String port = a.remove(0);
        // ports only lists port names; PORT is still required but is never opened.
        if (a.get(0).equals("ports")) {
            System.out.println("ports: " + Arrays.toString(SerialPortConnection.getPortNames()));
            return;
        }
        // Started before the connection thread, so the pinpad is already on the port when the
        // thread opens it.
        PinpadStandIn pinpad = standIn ? PinpadStandIn.start(port) : null;
        if (keys != null && pinpad != null) {
            pinpad.type(keys);
        }
        // The single events thread passed to the connection and to the FS Promise; it is shut down
        // after close.
        ExecutorService events = Executors.newSingleThreadExecutor();
        SerialConnectionThread thread = new SerialConnectionThread(events, port);
        thread.addListener(new ConnectionThread.Adapter() {
            @Override
            public void onOpen(ConnectionThread t) {
                System.out.println("open " + port);
            }

            @Override
            public void onResponseRead(ConnectionThread t, Response response) {
                // The listener prints only NTM responses.
                if (response.getId().equals("NTM")) {
                    System.out.println("notification: " + response);
                }
            }

            @Override
            public void onError(ConnectionThread t, Throwable e) {
                System.out.println("error: " + e);
            }
        });
        thread.start();
        int start = 0;
        // The loop runs to a.size() inclusive, so the last command, which has no "+" after it,
        // runs too. For example, [DSP, hi, +, CAN] runs [DSP, hi] at i=2 and [CAN] at i=4.
        for (int i = 0; i <= a.size(); i++) {
            if (i == a.size() || a.get(i).equals("+")) {
                // print waits on each Promise, so the commands go out one after another.
                print(run(thread, events, a.subList(start, i)));
                start = i + 1;
            }
        }
        // close's Promise is printed like the others; a ConnectionThread value prints as done.
        print(thread.close());
        events.shutdown();
        if (pinpad != null) {
            System.out.println("pinpad shows: " + pinpad.getDisplay().replace("\n", " | "));
            pinpad.close();
        }
    }

    private static Promise run(ConnectionThread thread, ExecutorService events, List<String> c) {
        // The arguments after the command name.
        String[] p = c.subList(1, c.size()).toArray(new String[0]);
        switch (c.get(0)) {
            case "DSP":
                // The display text is every argument joined with spaces, so "DSP hello world"
                // sends "hello world".
                return thread.sendCommand(new DSP(String.join(" ", p)));
            case "DSI":
                return thread.sendCommand(new DSI(p[0]));
            case "DMF": {
                DMF dmf = new DMF(p[0]);
                for (int i = 1; i < p.length; i++) {
                    dmf.addFile(p[i]);
                }
                return thread.sendCommand(dmf);
            }
            case "MLI":
                // The file path comes first and the name second, as in the usage line.
                return MLI.asyncSendFile(thread, new File(p[0]), p[1]);
            case "GCD": {
                GCD gcd = new GCD(Integer.parseInt(p[0]));
                if (p.length > 2) {
                    // Digit limits are set only when both min and max are given; a lone min
                    // (p.length == 2) is ignored.
                    gcd.setMinDigits(Integer.parseInt(p[1])).setMaxDigits(Integer.parseInt(p[2]));
                }
                if (p.length > 3) {
                    gcd.setTimeout(Integer.parseInt(p[3]));
                }
                return thread.sendCommand(gcd);
            }
            case "CAN":
                return thread.sendCAN();
            case "FS": {
                File[] files = Arrays.stream(p).map(File::new).toArray(File[]::new);
                // FS is not a single command: it is a Promise whose body hands the upgrade to
                // thread.execute and resolves with a summary once upgrade has returned over the
                // thread's connection.
                return new Promise(events, controller -> thread.execute(() -> {
                    new FileSystemUpgrade().upgrade(files, thread.getConnection());
                    controller.resolve("FS01-FS04 sent for " + Arrays.toString(p));
                }));
            }
            case "MF02":
                return thread.sendCommand(new MF02(Integer.parseInt(p[0]), p[1], p[2]));
            case "MF03":
                // The hexmap argument is converted from hex text to bytes before MF03 is built.
                return thread.sendCommand(new MF03(Integer.parseInt(p[0]), Utils.Hex.fromHex(p[1]), p[2]));
            case "EX10": {
                // The line arguments after the first five are padded with nulls or cut to exactly
                // five. For example, two lines give [l1, l2, null, null, null].
                String[] lines = Arrays.copyOf(Arrays.copyOfRange(p, 5, p.length), 5);
                return thread.sendCommand(new EX10(p[0], p[1], p[2], p[3], p[4], lines[0], lines[1], lines[2], lines[3], lines[4]));
            }
            default:
                throw new IllegalArgumentException("Unknown command: " + c.get(0));
        }
    }

    private static void print(Promise promise) throws InterruptedException {
        try {
            // Rejections print their reason; any other exception is printed as it is.
            Object value = promise.await(120_000);
            System.out.println("-> " + (value instanceof ConnectionThread ? "done" : value));
        } catch (Promise.Rejected e) {
            System.out.println("-> rejected: " + e.getReason());
        } catch (Exception e) {
            System.out.println("-> " + e);
        }
    }
}
