/*
 * Drives PinPadDriverBT against pinpads that PinPadBTExemplo pairs on the Robolectric Bluetooth
 * adapter, through a PinPadCtrl whose sendMessage only records message numbers. Most tests pair a
 * device first and then connect through conectado. They push bytes from the pinpad side with envia
 * and read them back with readCtrl, readSyn or readData, each given a timeout in milliseconds.
 * findDevice chooses among the devices paired at that moment. The BC version is kept per device in
 * shared preferences, so a second driver sees what the first one set.
 */
package br.com.jaldazo.sitef.android;

import static br.com.jaldazo.sitef.android.PinPadBTExemplo.envia;
import static br.com.jaldazo.sitef.android.PinPadBTExemplo.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** PinPadDriverBT as the SiTef client calls it, on a pinpad that Robolectric's Bluetooth shadows stand in for. */
@RunWith(RobolectricTestRunner.class)
public class PinPadDriverBTTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = PinPadBTExemplo.adaptador();
    /**
     * Message numbers in the order the driver sent them. Tests compare the whole list, so an extra
     * or a missing message fails them.
     */
    private final List<Integer> mensagens = new ArrayList<>();

    /**
     * With a null address and prefix, the choice is left to tipo, as the findDevice test shows.
     */
    private PinPadDriverBT driver(String endereco, String prefixo, int tipo) {
        return new PinPadDriverBT(app, new PinPadCtrl(endereco, prefixo, tipo) {
            @Override
            public void sendMessage(int mensagem) {
                mensagens.add(mensagem);
            }
        }, adapter);
    }

    /**
     * Type 1 with no address or prefix, which in these tests finds the paired PAX D190.
     */
    private PinPadDriverBT conectado() throws Exception {
        PinPadDriverBT driver = driver(null, null, 1);
        driver.connectDevice();
        return driver;
    }

    @Test
    public void findDeviceEscolhePorEnderecoPrefixoOuAfixosSuportados() {
        // Four devices are paired so that each lookup has wrong candidates beside the right one.
        PinPadBTExemplo.pareia(adapter, "Fone@00:00:00:00:00:01", "Caixa ME30S@00:00:00:00:00:02",
                "PAX D190@00:00:00:00:00:03", "MOB65 A@00:00:00:00:00:04");
        // An address picks its device outright and a prefix matched PAX D190. With neither, type 2
        // picked the ME30S and type 5 the MOB65, and the phone was never chosen.
        assertEquals("00:00:00:00:00:03", driver("00:00:00:00:00:03", null, 1).findDevice().getAddress());
        assertEquals("00:00:00:00:00:03", driver(null, "PAX", 1).findDevice().getAddress());
        assertEquals("00:00:00:00:00:02", driver(null, null, 2).findDevice().getAddress());
        assertEquals("00:00:00:00:00:04", driver(null, null, 5).findDevice().getAddress());
    }

    @Test
    public void connectDeviceEStartConectamTerminateDesconecta() throws Exception {
        BluetoothSocket socket = PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:01:01");
        PinPadDriverBT driver = conectado();
        assertTrue(socket.isConnected());
        assertEquals(Arrays.asList(1, 2), mensagens); // habilitando / habilitada
        driver.terminate();
        assertFalse(socket.isConnected());
        // Pairs the same device again to get a fresh socket, which start has to connect after
        // terminate closed the first one.
        socket = PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:01:01");
        assertTrue(driver.start());
        assertTrue(socket.isConnected());
    }

    @Test
    public void writeEnviaOQuadro() throws Exception {
        BluetoothSocket socket = PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:02:01");
        // write returns the number of bytes sent, 7 here, and the pinpad side receives them
        // unchanged.
        assertEquals(7, conectado().write(hex("164F504E03AABB")));
        assertEquals("164F504E03AABB", hex(PinPadBTExemplo.recebido(socket)));
    }

    @Test
    public void flushDescartaOQueEspera() throws Exception {
        BluetoothSocket socket = PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:03:01");
        PinPadDriverBT driver = conectado();
        // The waiting byte is dropped by flush, so the next read finds nothing and ends in error.
        envia(socket, "06");
        driver.flush();
        assertTrue(driver.readCtrl(100).error);
    }

    @Test
    public void readCtrlLeAckNakOuEot() throws Exception {
        BluetoothSocket socket = PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:04:01");
        PinPadDriverBT driver = conectado();
        // The 41 is not a control byte and is passed over; readCtrl returns the 15, which is NAK,
        // after it.
        envia(socket, "4115");
        PinPadDriverReadResult<Byte> r = driver.readCtrl(1000);
        assertTrue(r.complete);
        assertEquals(Ascii.NAK, (byte) r.data);
        // A second read blocks in another thread so that terminate can close the link under it;
        // that read must end with error, not data.
        Future<PinPadDriverReadResult<Byte>> leitura = Executors.newSingleThreadExecutor().submit(() -> driver.readCtrl(2000));
        Thread.sleep(200);
        driver.terminate(); // o enlace cai no meio da leitura
        assertTrue(leitura.get().error);
    }

    @Test
    public void readSynDescartaAteOSyn() throws Exception {
        BluetoothSocket socket = PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:05:01");
        PinPadDriverBT driver = conectado();
        // readSyn drops 41 and 42 and stops at the 16, which is SYN. That SYN is not lost:
        // readData then returns the frame starting with it.
        envia(socket, "41421641030102");
        assertEquals(Ascii.SYN, (byte) driver.readSyn(1000).data);
        assertEquals("1641030102", hex(driver.readData(1000).data));
    }

    @Test
    public void readDataDevolveUmQuadroEGuardaOResto() throws Exception {
        BluetoothSocket socket = PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:06:01");
        PinPadDriverBT driver = conectado();
        // o segundo byte de CRC do primeiro quadro vale SYN
        envia(socket, "164F4B031216" + "1641");
        // The frame is cut at ETX (03) plus two CRC bytes, so 164F4B03 and then 1216. The 16
        // inside the CRC does not start a new frame, and the trailing 1641 is kept for the next
        // call.
        assertEquals("164F4B031216", hex(driver.readData(1000).data));
        envia(socket, "030102");
        // The kept 1641 joined with the new 030102 makes the second frame whole.
        assertEquals("1641030102", hex(driver.readData(1000).data));
    }

    @Test
    public void leiturasEsgotamNoTempoDado() throws Exception {
        PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:07:01");
        PinPadDriverBT driver = conectado();
        for (int i = 0; i < 3; i++) {
            long inicio = System.currentTimeMillis();
            // i selects readCtrl, readSyn and readData in turn; nothing is sent, so each one must
            // report error.
            PinPadDriverReadResult<?> r = i == 0 ? driver.readCtrl(300) : i == 1 ? driver.readSyn(300) : driver.readData(300);
            long tempo = System.currentTimeMillis() - inicio;
            assertTrue(r.error);
            // Not before the 300 ms given, and well short of hanging.
            assertTrue(tempo + " ms", tempo >= 300 && tempo < 1500);
        }
    }

    /** An adapter that the system does not let the app turn on. */
    @Implements(BluetoothAdapter.class)
    public static class AdaptadorQueNaoLiga extends ShadowBluetoothAdapter {
        /**
         * Refusing enable keeps the adapter off; findDevice has to give up instead of waiting for
         * it to come on.
         */
        @Implementation
        protected boolean enable() {
            return false;
        }
    }

    @Test
    @Config(shadows = AdaptadorQueNaoLiga.class)
    public void findDeviceNaoEsperaUmaBluetoothQueNaoLiga() throws Exception {
        PinPadDriverBT driver = driver(null, null, 1);
        // The 5-second bound fails the test if findDevice waits for an adapter that never comes
        // on.
        assertNull(Executors.newSingleThreadExecutor().submit(driver::findDevice).get(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(1), mensagens); // habilitando, sem habilitada
    }

    @Test
    public void semPinpadPareadoNaoConecta() {
        // Only a device that type 2 does not take is paired.
        PinPadBTExemplo.pareia(adapter, "Fone@00:00:00:00:08:01");
        PinPadDriverBT driver = driver(null, null, 2);
        assertNull(driver.findDevice());
        assertThrows(Exception.class, driver::connectDevice);
        assertFalse(driver.start());
        // With no connection, write gives -1.
        assertEquals(-1, driver.write(hex("06")));
    }

    @Test
    public void desconexaoNoMeioDaLeituraAvisaMensagem7() throws Exception {
        PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:09:01");
        PinPadDriverBT driver = conectado();
        // With PinPadBTExemplo.desconexao set and the read run through noCliente, the link drops
        // while readData waits. Message 7 then follows the two connect messages.
        PinPadBTExemplo.desconexao = 100;
        assertTrue(PinPadBTExemplo.noCliente(() -> driver.readData(500)).error);
        assertEquals(Arrays.asList(1, 2, 7), mensagens);
    }

    @Test
    public void getFeaturesAbecs2Cifrado() {
        // Fixed features, read without any device or connection.
        PinPadDriverFeatures f = driver(null, null, 1).getFeatures();
        assertEquals(AbecsSupportLevel.ABECS_SUPPORT_2_ENCRYPTED, f.abecsSupportLevel);
        assertFalse(f.flag);
    }

    @Test
    public void bcVersionPorAparelhoEntreDriversENasPreferencias() throws Exception {
        PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:0A:01");
        // The version set through one driver is kept by device, so another driver reports it once
        // its findDevice has picked the same device.
        conectado().setCurrentBcVersion("7.2");
        PinPadDriverBT outro = driver(null, null, 1);
        outro.findDevice();
        assertEquals("7.2", outro.getCurrentBcVersion());
        SharedPreferences prefs = app.getSharedPreferences(PinPadDriverExternal.sharedPreferencesName, Context.MODE_PRIVATE);
        // The device is stored as address;name.
        assertEquals("00:00:00:00:0A:01;PAX D190", prefs.getString("deviceId", null));
        assertEquals("7.2", prefs.getString("bcVersion", null));
    }

    @Test
    public void loadLastBcVersionLeAsPreferencias() {
        PinPadBTExemplo.pareia(adapter, "PAX D190@00:00:00:00:0B:01");
        app.getSharedPreferences(PinPadDriverExternal.sharedPreferencesName, Context.MODE_PRIVATE).edit()
                .putString("deviceId", "00:00:00:00:0B:01;PAX D190").putString("bcVersion", "3.1").commit();
        // Loaded before findDevice, the stored 3.1 is what the new driver reports for the matching
        // device.
        PinPadDriverExternal.loadLastBcVersion(app);
        PinPadDriverBT driver = driver(null, null, 1);
        driver.findDevice();
        assertEquals("3.1", driver.getCurrentBcVersion());
    }
}
