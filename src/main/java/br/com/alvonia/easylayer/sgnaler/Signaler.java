/*
 * Drives a serial LED signal device through a bound USB service by queuing text command lines such
 * as "sethsv h s v" and "setwled n". The public color, fade, blink, rainbow and flash methods put
 * strings on one bounded queue. A single writer thread, started by startService, sends those
 * lines. ResponseHandler rebuilds the device's reply lines from serial messages, and the writer
 * waits for them. Service broadcasts become SignalerStatus values for the callback. busyMutex
 * allows one fade or flash at a time, blinkBusyMutex guards the blink and rainbow loops, and
 * blinkStopFlag ends those loops.
 */
package br.com.alvonia.easylayer.sgnaler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Signaler {

    private String TAG = Signaler.class.getName();

    /**
     * Created once by getInstance; later calls return it with the first context and callback, and
     * their own arguments are ignored.
     */
    private static Signaler INSTANCE;

    private UsbService usbService;
    private ResponseHandler mHandler;

    /**
     * Only the writer thread takes from this queue; it holds up to 1000 pending lines.
     */
    private BlockingQueue<String> requests = new ArrayBlockingQueue<>(1000);

    private Thread threadQueue;

    private Signaler (Context context, SignalerCallback callback) {
        this.signalerCallback = callback;
        this.context = context;
        mHandler = new ResponseHandler();
    }

    /**
     * offer returns false when the queue stays full for 100 ms; the result is ignored, so that
     * command is dropped.
     */
    private void appendRequest(String request) {
        try {
            requests.offer(request, 100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the device manufacturer string does not match the fixed value, so callers
     * must check the result. The first successful call also builds ResponseHandler, so it must run
     * on a thread with a Looper.
     */
    public static Signaler getInstance(Context context, SignalerCallback callback) {
        if (INSTANCE == null) {
            if (Build.MANUFACTURER.equals("Alvonia")) {
                INSTANCE = new Signaler(context, callback);
            } else {
                return null;
            }
        }
        return INSTANCE;
    }

    /**
     * The receiver is registered before binding, so status broadcasts sent while the service
     * starts are caught.
     */
    public void startService() {
        setFilters();
        startService(UsbService.class, usbConnection, null);
    }

    /**
     * Runs on its own thread because join blocks. The empty string is the writer's stop marker and
     * is queued behind any pending commands, so those are sent first. Only after the writer ends
     * are the receiver and the binding released.
     */
    public void stopService() {
        new Thread(() -> {
            try {
                requests.offer("");
                threadQueue.join();
                context.unregisterReceiver(mUsbReceiver);
                context.unbindService(usbConnection);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }).start();
    }

    private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras) {
        // Starts the service only when its static flag says it is not running; binding happens
        // either way, so usbConnection always receives the instance.
        if (!UsbService.SERVICE_CONNECTED) {
            Intent startService = new Intent(context, service);
            // Extras are copied as strings; startService() passes null, so nothing is copied
            // there.
            if (extras != null && !extras.isEmpty()) {
                for (String key : extras.keySet()) {
                    startService.putExtra(key, extras.getString(key));
                }
            }
            context.startService(startService);
        }
        context.bindService(new Intent(context, service), serviceConnection, Context.BIND_AUTO_CREATE);
        // Writer thread: it sends one line at a time, then waits in getResponse until one full
        // reply line arrives or a second has passed, so the device's replies pace the commands.
        // While usbService is null, each command is taken and dropped.
        threadQueue = new Thread(() -> {
            while (true) {
                try {
                    String command = requests.take();
                    // Comando vazio sinaliza o fim da fila
                    if (command.isEmpty()) break;
                    UsbService boundService = usbService;
                    if (boundService != null) {
                        boundService.write((command + "\n").getBytes());
                        Log.i("Gerulito", mHandler.getResponse());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        threadQueue.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, and handleMessage
     * runs there.
     */
    private static class ResponseHandler extends Handler {
        /**
         * Characters wait here across messages, so a reply split over two serial chunks is joined.
         * offer drops characters once 1000 are pending.
         */
        private BlockingQueue<Character> receiveData = new ArrayBlockingQueue<>(1000);
        private BlockingQueue<String> responses = new ArrayBlockingQueue<>(1000);

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != UsbService.MESSAGE_FROM_SERIAL_PORT) {
                return;
            }
            String data = (String) msg.obj;
            for (char currentByte : data.toCharArray()) {
                receiveData.offer(currentByte);
            }
            // Monta as respostas linha a linha, ignorando '\r'
            StringBuilder sb = new StringBuilder();
            // Only complete lines are taken. For example, pending "OK\r\nER" yields "OK", while
            // "ER" stays queued until a later chunk brings its '\n'.
            while (receiveData.contains('\n')) {
                try {
                    char currentByte = receiveData.take();
                    if (currentByte == '\n') {
                        String response = sb.toString();
                        // A line that arrives after its command's one-second wait has ended stays
                        // here and is returned to the next command's wait.
                        responses.offer(response);
                        sb = new StringBuilder();
                    } else if (currentByte != '\r') {
                        sb.append(currentByte);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i("Sinalizador", "Response: " + data);
        }

        /**
         * Waits up to a second for a reply line. Returns "" when none came, or if interrupted.
         */
        public String getResponse() {
            try {
                String response = responses.poll(1, TimeUnit.SECONDS);
                return response == null ? "" : response;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Connecting hands mHandler to the service so serial data reaches ResponseHandler; the writer
     * thread reads usbService on each command.
     */
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            usbService = ((UsbService.UsbBinder) binder).getService();
            usbService.setHandler(mHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };

    /**
     * Maps service actions to SignalerStatus for the callback; actions not listed fall through the
     * switch and are ignored.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.felhr.usbservice.USB_PERMISSION_GRANTED":
                    Log.i(TAG, "USB Ready");
                    signalerCallback.status(SignalerStatus.SIGNALER_READY);
                    break;
                case "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED":
                    Log.i(TAG, "USB Permission not granted");
                    signalerCallback.status(SignalerStatus.SIGNALER_CONNECTING);
                    break;
                case "com.felhr.usbservice.NO_USB":
                    Log.i(TAG, "No USB connected");
                    signalerCallback.status(SignalerStatus.SIGNALER_CONNECTING);
                    break;
                case "com.felhr.usbservice.USB_DISCONNECTED":
                    Log.i(TAG, "USB disconnected");
                    signalerCallback.status(SignalerStatus.SIGNALER_DISCONNECTED);
                    break;
                case "com.felhr.usbservice.USB_NOT_SUPPORTED":
                    Log.i(TAG, "USB device not supported");
                    signalerCallback.status(SignalerStatus.DEVICE_NOT_SUPPORTED);
                    break;
                case "com.yourpackage.usbservice.SERIAL_RECONNECTING":
                    Log.i(TAG, "USB device not supported");
                    signalerCallback.status(SignalerStatus.ACTION_SERIAL_RECONNECTING);
                    break;
            }
        }
    };

    private SignalerCallback signalerCallback;

    private Context context;

    /**
     * ContextCompat requires an export flag; RECEIVER_EXPORTED lets these actions arrive from any
     * sender.
     */
    private void setFilters() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_GRANTED");
        filter.addAction("com.felhr.usbservice.NO_USB");
        filter.addAction("com.felhr.usbservice.USB_DISCONNECTED");
        filter.addAction("com.felhr.usbservice.USB_NOT_SUPPORTED");
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED");
        filter.addAction(UsbService.ACTION_SERIAL_RECONNECTING);
        ContextCompat.registerReceiver(context, mUsbReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Skips busyMutex, so this line can interleave with a running fade, blink or rainbow.
     */
    public void sendHSV(int h, int s, int v) {
        appendRequest("sethsv " + h + " " + s + " " + v);
    }

    //Mutex da cor única
    private Semaphore busyMutex = new Semaphore(1);

    //Mutex do pisca
    private Semaphore blinkBusyMutex = new Semaphore(1);

    //Mutex de parada do pisca
    private Semaphore blinkStopFlag = new Semaphore(0);

    //Última cor setada, inicializada como preto
    private Color lastColor = Color.valueOf(Color.BLACK);

    /**
     * Returns at once and fades brightness up from 0 on a new thread; while busy, the call is
     * ignored with a warning. The duration is clamped to 0..2000 ms and steps = duration/10. For
     * example, 500 ms with v=1000 gives 50 steps of 20.0, sending 0.0, 20.0 … 980.0 and then a
     * final 1000. Below 10 ms only the final line is sent. The sleeps only pace queuing, because
     * the writer waits for a reply after each line.
     */
    public void setColor(Color color, int animationDuration) {

        if (!busyMutex.tryAcquire()) {
            Log.w("Gerulito", "Ocupado!");
            return;
        }

        if (animationDuration < 0) {
            animationDuration = 0;
        }

        if (animationDuration > 2000) {
            animationDuration = 2000;
        }
        int finalAnimationDuration = animationDuration;

        int steps = finalAnimationDuration / 10;

        new Thread(() -> {
            // Stored first so that a later setOff fades down from this color.
            lastColor = color;
            float colorRed = color.red();
            float colorGreen = color.green();
            float colorBlue = color.blue();

            // Color channels are floats in 0..1; rgbToHsv turns them into the device's integer
            // scales.
            int [] hsvcolor = rgbToHsv(colorRed, colorGreen, colorBlue);
            int h = hsvcolor[0];
            int s = hsvcolor[1];
            int v = hsvcolor[2];

            float intervalBrightness = (float) v / steps;
            String command;
            for (int i = 0; i < steps; i++) {
                command = "sethsv " + h + " " + s + " " + intervalBrightness * i;
                appendRequest(command);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            command = "sethsv " + h + " " + s + " " + v;
            appendRequest(command);
            busyMutex.release();
        }).start();
    }

    /**
     * Fades from lastColor down to 0 on a new thread and then records black. With 500 ms and
     * v=1000 it sends 980.0, 960.0 … 0.0 and then an explicit "0".
     */
    public void setOff(int animationDuration) {

        if (!busyMutex.tryAcquire()) {
            Log.w("Gerulito", "Ocupado!");
            return;
        }

        if (animationDuration < 0) {
            animationDuration = 0;
        }

        if (animationDuration > 2000) {
            animationDuration = 2000;
        }
        int finalAnimationDuration = animationDuration;

        new Thread(() -> {
            // This local copy keeps the whole fade on one start color even if the field changes
            // meanwhile.
            Color lastColor = this.lastColor;
            int steps = finalAnimationDuration / 10;

            float colorRed = lastColor.red();
            float colorGreen = lastColor.green();
            float colorBlue = lastColor.blue();

            int [] hsvcolor = rgbToHsv(colorRed, colorGreen, colorBlue);
            int h = hsvcolor[0];
            int s = hsvcolor[1];
            int v = hsvcolor[2];

            float intervalBrightness = (float) v / steps;
            String command;
            for (int i = 0; i < steps; i++) {
                command = "sethsv " + h + " " + s + " " + (intervalBrightness * (steps - i - 1));
                appendRequest(command);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            appendRequest("sethsv " + h + " " + s + " " + "0");
            this.lastColor = Color.valueOf(Color.BLACK);
            busyMutex.release();
        }).start();
    }

    /**
     * blinkBusyMutex is held for the whole loop. busyMutex is only probed, so a blink will not
     * start while a fade or flash runs. In each cycle, acquire-then-release on busyMutex waits
     * until the fade thread has queued all its steps before the delay starts. The stop flag is
     * read only at the top of the loop, so after stopBlink the current on/off cycle still
     * finishes.
     */
    public void startBlink(Color color, int colorDuration, int colorDelay, int offDuration, int offDelay) {
        if (!blinkBusyMutex.tryAcquire()) {
            Log.w("Gerulito", "Ocupado!");
            return;
        }
        if (!busyMutex.tryAcquire()) {
            Log.w("Gerulito", "Ocupado!");
            blinkBusyMutex.release();
            return;
        }
        busyMutex.release();
        // A stop left over from an earlier run (stop called twice) must not end this one.
        blinkStopFlag.drainPermits();
        new Thread(() -> {
            try {
                while (!blinkStopFlag.tryAcquire()) {
                    setColor(color, colorDuration);
                    busyMutex.acquire();
                    busyMutex.release();
                    Thread.sleep(colorDelay);
                    setOff(offDuration);
                    busyMutex.acquire();
                    busyMutex.release();
                    Thread.sleep(offDelay);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lastColor = Color.valueOf(Color.BLACK);
            blinkBusyMutex.release();
        }).start();
    }

    /**
     * A free blinkBusyMutex means no blink or rainbow is running. The stop permit is shared, so
     * this call also ends a rainbow demo.
     */
    public void stopBlink() {
        if (blinkBusyMutex.tryAcquire()) {
            blinkBusyMutex.release();
            Log.w("Gerulito", "Não está piscando!");
            return;
        }
        blinkStopFlag.release();
    }

    /**
     * Holds both mutexes for the whole run, so setColor, setOff, setFlash and startBlink are
     * refused until it stops. The hue moves one degree per 10 ms: 1, 2 … 359, 0. Saturation and
     * value stay at 1000, the top of the 0..1000 scale.
     */
    public void startRainbowDemo() {
        if (!blinkBusyMutex.tryAcquire()) {
            Log.w("Gerulito", "Ocupado!");
            return;
        }

        if (!busyMutex.tryAcquire()) {
            Log.w("Gerulito", "Ocupado!");
            blinkBusyMutex.release();
            return;
        }
        blinkStopFlag.drainPermits();
        new Thread(() -> {
            int hue = 0;
            try {
                while (!blinkStopFlag.tryAcquire()) {
                    hue += 1;
                    hue %= 360;
                    appendRequest("sethsv " + hue + " 1000 1000");
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lastColor = Color.valueOf(Color.BLACK);
            busyMutex.release();
            blinkBusyMutex.release();
        }).start();
    }

    /**
     * Works the same way as stopBlink, so it also ends a running blink.
     */
    public void stopRainbowDemo() {
        if (blinkBusyMutex.tryAcquire()) {
            blinkBusyMutex.release();
            Log.w("Gerulito", "Não está no arco iris!");
            return;
        }
        blinkStopFlag.release();
    }

    /**
     * Turns the LED on with "setwled 1000" and turns it off after delay ms. busyMutex is held
     * until then, so fades are refused meanwhile. new Handler() needs a Looper on the calling
     * thread.
     */
    public void setFlash(int delay) {
        if (!busyMutex.tryAcquire()) {
            Log.w("Gerulito", "Ocupado!");
            return;
        }
        appendRequest("setwled 1000");
        new Handler().postDelayed(() -> {
            appendRequest("setwled 0");
            busyMutex.release();
        }, delay);

    }

    /**
     * Channels are truncated to 0..255; for example, 0.5 becomes 127. Pure red (1,0,0) returns [0,
     * 1000, 1000] and pure blue returns [240, 1000, 1000]. The values are also printed to standard
     * output.
     */
    private static int[] rgbToHsv(float r, float g, float b) {
        int[] hsv = new int[3]; // hsv[0] = h, hsv[1] = s, hsv[2] = v
        float[] hsvf = new float[3];
        Color.RGBToHSV((int) (r * 255), (int) (g * 255), (int) (b * 255), hsvf);

        // Escala as informações
        hsv[0] = Math.round(hsvf[0]); // H: 0-360 graus
        hsv[1] = Math.round(hsvf[1] * 1000); // S: 0-1000
        hsv[2] = Math.round(hsvf[2] * 1000); // V: 0-1000

        System.out.println("H: " + hsv[0] + "°");
        System.out.println("S: " + hsv[1] / 10.0 + "%");
        System.out.println("V: " + hsv[2] / 10.0 + "%");
        return hsv;
    }

}
