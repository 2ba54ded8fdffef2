/*
 * Runs Signaler against a USB signaler device through UsbService. Each test clears the INSTANCE
 * singleton and the static SERVICE_CONNECTED flag so that getInstance builds a fresh Signaler, and
 * it records every status Signaler reports. The command lines the device receives collect in
 * Sinalizador.linhas(). recebidas waits for a given count of lines, and livre waits for both busy
 * semaphores to be free before the next command, because a command made while Signaler is busy is
 * dropped.
 */
package br.com.alvonia.easylayer.sgnaler;

import static br.com.alvonia.easylayer.EasylayerExample.aguardarSinalizador;
import static br.com.alvonia.easylayer.EasylayerExample.ate;
import static br.com.alvonia.easylayer.EasylayerExample.iniciar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.fenvotec.sammiautopre.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/** The USB LED signaler: Signaler's lines reach the stand-in device through UsbService. */
@RunWith(RobolectricTestRunner.class)
public class SignalerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because the listener adds statuses while the test thread reads and polls the
     * list.
     */
    private final List<SignalerStatus> status = new CopyOnWriteArrayList<>();
    private final List<String> linhas = Sinalizador.linhas();
    private Signaler signaler;

    @Before
    public void setUp() {
        Launcher.startDevice();
        // Without this, getInstance would return the previous test's Signaler with its old
        // listener.
        ReflectionHelpers.setStaticField(Signaler.class, "INSTANCE", null);
        UsbService.SERVICE_CONNECTED = false;
        linhas.clear();
        signaler = Signaler.getInstance(app, status::add);
    }

    /** Waits until the device has received n lines. */
    private void recebidas(int n) {
        assertTrue(linhas.toString(), ate(10000, () -> linhas.size() >= n));
    }

    /** Waits until the signaler takes calls again: one made while it is busy is dropped. */
    private void livre() {
        // Both semaphores must show one free permit: busyMutex for single commands and
        // blinkBusyMutex for animations.
        Semaphore ocupado = ReflectionHelpers.getField(signaler, "busyMutex");
        Semaphore animando = ReflectionHelpers.getField(signaler, "blinkBusyMutex");
        assertTrue(ate(10000, () -> ocupado.availablePermits() == 1 && animando.availablePermits() == 1));
    }

    @Test
    public void commandLinesReachTheDevice() {
        UsbService service = iniciar(signaler, app, Sinalizador.conectar(app));
        // Starting with the device attached reports only SIGNALER_READY.
        assertEquals(Collections.singletonList(SignalerStatus.SIGNALER_READY), status);

        signaler.sendHSV(120, 1000, 500);
        recebidas(1);
        livre();
        // Blue is hue 240 at full saturation and value, which is sent as sethsv 240 1000 1000.
        signaler.setColor(Color.valueOf(Color.BLUE), 0);
        recebidas(2);
        livre();
        // Off keeps the last hue and sends a value of 0.
        signaler.setOff(0);
        recebidas(3);
        livre();
        // A flash sends two lines, setwled 1000 and then setwled 0, so the test waits for five
        // lines in total.
        signaler.setFlash(100);
        recebidas(5);
        livre();
        assertEquals(Arrays.asList("sethsv 120 1000 500", "sethsv 240 1000 1000", "sethsv 240 1000 0", "setwled 1000", "setwled 0"), linhas);

        signaler.startRainbowDemo();
        // The rainbow steps through hues 1, 2, and so on from the sixth line; three of its lines
        // are awaited before it is stopped.
        recebidas(8);
        signaler.stopRainbowDemo();
        assertEquals(Arrays.asList("sethsv 1 1000 1000", "sethsv 2 1000 1000"), linhas.subList(5, 7));
        aguardarSinalizador();
        livre();
        int antes = linhas.size();
        // A red blink sends hue 0 lit and then the same hue at value 0, 50 ms apart.
        signaler.startBlink(Color.valueOf(Color.RED), 0, 50, 0, 50);
        recebidas(antes + 2);
        signaler.stopBlink();
        signaler.stopBlink();
        assertEquals(Arrays.asList("sethsv 0 1000 1000", "sethsv 0 1000 0"), linhas.subList(antes, antes + 2));
        // The stop asked twice does not stop the next blink at once.
        aguardarSinalizador();
        livre();
        antes = linhas.size();
        signaler.startBlink(Color.valueOf(Color.RED), 0, 50, 0, 50);
        recebidas(antes + 2);
        signaler.stopBlink();

        // A forced reconnect must report ACTION_SERIAL_RECONNECTING through the listener.
        service.attemptSerialReconnect();
        assertTrue(status.toString(), ate(5000, () -> status.contains(SignalerStatus.ACTION_SERIAL_RECONNECTING)));

        signaler.stopService();
        // Stopping the service unbinds its connection, which shows up in the application shadow's
        // unbound connections.
        assertTrue(ate(5000, () -> !shadowOf(app).getUnboundServiceConnections().isEmpty()));
    }

    @Test
    public void onlyTheSignalersUnplugClosesItsPortAndAMuteDeviceHoldsNoCommand() {
        UsbDevice sinalizador = Sinalizador.conectar(app);
        iniciar(signaler, app, sinalizador);
        UsbDevice outro = new UsbDevice.Builder("/dev/bus/usb/001/004", 0x046D, 0xC077, 0, 0, 0, "Logi", "Mouse", "1.0",
                new UsbConfiguration[0], "2", false, false, false, false, false)
                .build(ReflectionHelpers.getField(sinalizador, "mSerialNumberReader"));
        // Detaching a different device must leave the signaler's port open: the next command still
        // arrives and no status follows READY.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, outro));
        signaler.sendHSV(120, 1000, 500);
        recebidas(1);
        aguardarSinalizador();
        assertEquals(Collections.singletonList(SignalerStatus.SIGNALER_READY), status);

        // Unplugged, the signaler answers no more: a command that gets no answer still lets the service stop.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, sinalizador));
        // The condition never holds, so this only pauses for 100 ms to let the detach broadcast be
        // handled.
        ate(100, () -> false);
        signaler.sendHSV(0, 0, 0);
        signaler.stopService();
        assertTrue(ate(5000, () -> !shadowOf(app).getUnboundServiceConnections().isEmpty()));
        // Unplugging the signaler itself reports SIGNALER_DISCONNECTED right after READY.
        assertEquals(SignalerStatus.SIGNALER_DISCONNECTED, status.get(1));
    }

    @Test
    public void withNoDeviceAttachedItKeepsConnecting() {
        iniciar(signaler, app, null);
        signaler.stopService();
        // With no device attached, only SIGNALER_CONNECTING is reported, and stopping the service
        // adds no status.
        assertEquals(Collections.singletonList(SignalerStatus.SIGNALER_CONNECTING), status);
    }
}
