package com.gardera.alvonia.sat.satger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import br.com.tellevia.framework.mobile.gne.sat.SatExemplo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SAT on Robolectric's USB when the app has no permission yet: asked for, then opened once granted. */
@RunWith(RobolectricTestRunner.class)
public class SatGerConnectionManagerTest {
    private Context context;
    private int iniciado;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private SatGerConnectionManager gerenciador() {
        SatGerConnectionManager gerenciador = new SatGerConnectionManager(context);
        gerenciador.setListener(() -> iniciado++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return gerenciador;
    }

    private void difundir(String acao, UsbDevice device, boolean permissao) {
        context.sendBroadcast(new Intent(acao).putExtra("device", device).putExtra("permission", permissao));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void semPermissaoPedeEAbreQuandoConcedida() throws Exception {
        UsbDevice sat = SatExemplo.apresentarSat(context);
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).revokePermission(sat, context.getPackageName());
        SatGerConnectionManager gerenciador = gerenciador();
        assertEquals(0, iniciado);
        assertNull(gerenciador.getSatConnection());

        difundir("com.android.example.USB_PERMISSION", sat, false);
        assertEquals(0, iniciado);
        difundir("com.android.example.USB_PERMISSION", sat, true);
        assertEquals(1, iniciado);
        assertNotNull(gerenciador.getSatConnection());
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "satger.log").toPath()));
        assertTrue(log, log.contains("[DEBUG] permission denied for device") && log.contains("[DEBUG] permission granted for SAT"));
    }
}
