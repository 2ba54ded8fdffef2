/*
 * Drives the four Interface_Sat models that SatExemplo builds, over the settings
 * SatExemplo.configurar writes, covering status, sale, cancellation, opening the channel and the
 * SAT's refusals. A sale stores its key in chaveConsulta, and cancelaUltimaVenda cancels whatever
 * key is stored there. A cancellation therefore depends on the last sale, or on what a test writes
 * into that setting. A SatCr channel stays open across instances until
 * removerInstanciaComunicacao, which is why setUp and the model loop release it.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SAT jobs through Tellevia, then what the four models do differently. */
@RunWith(RobolectricTestRunner.class)
public class SatTest {
    /**
     * Items carry only quantity and unit price; the key and the total are filled in on the way
     * back.
     */
    private static final String VENDA = "<CFe><infCFe><ide/><emit><CNPJ>11111111000191</CNPJ></emit><det nItem=\"1\"><prod>"
            + "<qCom>3.0000</qCom><vUnCom>2.50</vUnCom></prod></det><det nItem=\"2\"><prod><qCom>1.2500</qCom><vUnCom>19.90</vUnCom>"
            + "</prod></det><det nItem=\"3\"><prod><qCom>1.0000</qCom><vUnCom>11.47</vUnCom></prod></det></infCFe></CFe>";
    private static final String CANCELAMENTO = "<CFeCanc><infCFe><ide/><total/></infCFe></CFeCanc>";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SatExemplo.configurar(context);
        // Releases any SatCr channel a previous test left open, since new SatCr instances cannot
        // open while one is held.
        SatCr.removerInstanciaComunicacao();
    }

    @After
    public void tearDown() {
        // A system property is visible to the whole JVM and would carry into later tests.
        System.clearProperty("sat.bloqueado");
    }

    /**
     * Reads a CONFIGURACAO value of type 2, which is empty when nothing is stored.
     */
    private String valor(String nome) {
        return Utils.pesquisarValor("CONFIGURACAO\\" + nome, 2, context);
    }

    private void definir(String nome, String valor) {
        Utils.RegAlterarValor("CONFIGURACAO\\" + nome, valor, 2, context);
    }

    private boolean existe(String arquivo) {
        return new File(context.getFilesDir(), arquivo).exists();
    }

    private Interface_Sat aberto(String modelo) {
        Interface_Sat sat = SatExemplo.modelo(modelo, context);
        // Fails with the model's name if its channel does not open.
        assertTrue(modelo, sat.abreComunicacao(context));
        return sat;
    }

    @Test
    public void consultarStatusGuardaAVersaoDoLeiauteQuandoNaoHaUma() {
        Interface_Sat sat = aberto("Tellevia");
        assertEquals(10000, sat.ConsultarStatusOperacional());
        // With no version stored, a status query stores 0.08.
        assertEquals("0.08", valor("VersaoDadosEnt"));

        definir("VersaoDadosEnt", "0.07");
        // split with -1 keeps trailing empty fields, so they count toward the 28; field 1 holds
        // the status code.
        String[] resposta = sat.ConsultarStatusOperacionalStr().split("\\|", -1);
        assertEquals("10000", resposta[1]);
        assertEquals(28, resposta.length);
        // A version already stored is kept.
        assertEquals("0.07", valor("VersaoDadosEnt"));

        definir("VersaoDadosEnt", "xx.xx");
        sat.ConsultarStatusOperacional();
        // An unparseable version is replaced by 0.08.
        assertEquals("0.08", valor("VersaoDadosEnt"));
    }

    @Test
    public void enviaDadosDevolveOCFeEGuardaChaveECopias() {
        // A pending EnvioWS.xml, which the successful sale removes.
        Utils.gerarArquivoSAT("<pendente/>", "EnvioWS.xml", context);
        Interface_Sat sat = aberto("Tellevia");

        String cfe = sat.enviaDados(VENDA, 0);
        String chave = valor("chaveConsulta");
        // The CFe's Id is the key the sale stored in chaveConsulta.
        assertTrue(cfe, cfe.startsWith("<CFe><infCFe Id=\"" + chave + "\""));
        // each item rounded to cents first: 7.50 + 24.88 + 11.47
        assertTrue(cfe, cfe.contains("<total><vCFe>43.85</vCFe></total>"));
        assertEquals("6000", sat.getCodAvisoErro());
        assertTrue(existe(chave + ".xml"));
        // The copy's name replaces CFe with AD in the key.
        assertTrue(existe(chave.replace("CFe", "AD") + ".xml"));
        assertFalse(existe("EnvioWS.xml"));
    }

    @Test
    public void enviaDadosConverteANFCe() throws Exception {
        definir("VersaoDadosEnt", "0.08");
        String nfce = new String(Files.readAllBytes(Paths.get("examples/sat/nfce.xml")), "UTF-8");

        // With 1, the input is taken as an NFC-e and converted first. Items of 9.00 (2 × 4.50) and
        // 16.00 (16.45 less 0.45) give the 25.00.
        String cfe = aberto("Tellevia").enviaDados(nfce, 1);
        assertTrue(cfe, cfe.contains("<det nItem=\"2\">"));
        assertTrue(cfe, cfe.contains("<vCFe>25.00</vCFe>"));
    }

    @Test
    public void cancelaUltimaVendaPelaChaveGuardada() {
        Interface_Sat sat = aberto("Tellevia");
        sat.enviaDados(VENDA, 0);
        String venda = valor("chaveConsulta");

        // Cancels the key the sale left in chaveConsulta, then stores the cancellation's own key
        // there.
        String cancelamento = sat.cancelaUltimaVenda(CANCELAMENTO);
        String chave = valor("chaveConsulta");
        assertNotEquals(venda, chave);
        // chCanc points at the sale just made.
        assertTrue(cancelamento, cancelamento.startsWith("<CFeCanc><infCFe Id=\"" + chave + "\" chCanc=\"" + venda + "\""));
        assertEquals("7000", sat.getCodAvisoErro());
        assertTrue(existe(chave + ".xml"));
        // The cancellation's copy replaces CFe with ADC.
        assertTrue(existe(chave.replace("CFe", "ADC") + ".xml"));
    }

    @Test
    public void abreComunicacaoPorModelo() {
        aberto("Tellevia");
        // Tellevia and Urano open with no USB device present.
        aberto("Urano");

        // SatCr and EPSON need a SAT on USB.
        assertFalse("sem SAT na USB", new SatCr(context).abreComunicacao(context));
        EPSON epson = SatExemplo.epson(context);
        assertThrows("sem SAT na USB", RuntimeException.class, epson::ConsultarStatusOperacional);
        assertEquals("SAT sem comunicacao", assertThrows(RuntimeException.class, () -> epson.cancelaUltimaVenda(CANCELAMENTO)).getCause().getMessage());
        UsbDevice sat = SatExemplo.apresentarSat(context);
        assertTrue(new SatCr(context).abreComunicacao(context));
        // A second SatCr is refused while the first one's channel is open, until
        // removerInstanciaComunicacao releases it.
        assertFalse("canal ja aberto", new SatCr(context).abreComunicacao(context));
        SatCr.removerInstanciaComunicacao();
        assertTrue(new SatCr(context).abreComunicacao(context));

        // EPSON's manager opens the SAT when it is plugged in and lets it go when it is pulled out
        usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, sat);
        assertEquals(10000, epson.ConsultarStatusOperacional());
        usb(UsbManager.ACTION_USB_DEVICE_DETACHED, sat);
        assertThrows("SAT desligado", RuntimeException.class, epson::ConsultarStatusOperacional);
    }

    private void usb(String acao, UsbDevice device) {
        // Idling the main looper runs the registered receivers before the next assertion checks
        // EPSON.
        context.sendBroadcast(new Intent(acao).putExtra("device", device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recusasDoSatPorModelo() {
        // Both settings hold for all four models in the loop.
        definir("codigoDeAtivacao", "00000000");
        definir("Concentrador", "0");
        for (String modelo : new String[] {"EPSON", "SatCr", "Tellevia", "Urano"}) {
            Interface_Sat sat = aberto(modelo);
            // Released right after opening, so that the next model's SatCr or EPSON can open its
            // own channel.
            SatCr.removerInstanciaComunicacao();

            TelleviaException status = assertThrows(modelo, TelleviaException.class, sat::ConsultarStatusOperacional);
            assertTrue(status.getMessage(), status.getMessage().startsWith("[10001]"));
            // Tellevia tells the status refusal with the SAT's message, the others as a SAT failure
            assertEquals(modelo, !modelo.equals("Tellevia"), status instanceof TelleviaSatException);

            TelleviaException venda = assertThrows(modelo, TelleviaException.class, () -> sat.enviaDados(VENDA, 0));
            assertEquals("[6001] Erro retornado pelo SAT: Codigo de ativacao invalido", venda.getMessage());
            // A refused sale also leaves its code and message for getCodAvisoErro and
            // getMsgAvisoErro.
            assertEquals("6001", sat.getCodAvisoErro());
            assertEquals("Codigo de ativacao invalido", sat.getMsgAvisoErro());
        }
    }

    @Test
    public void falhaDaChamadaAoSatChegaComSuaCausa() {
        // Built without abreComunicacao. Each call below must fail with a RuntimeException that
        // carries the underlying cause.
        Tellevia tellevia = new Tellevia(context);
        Urano urano = new Urano(context);
        for (ThrowingRunnable chamada : new ThrowingRunnable[] {tellevia::ConsultarStatusOperacional, tellevia::ConsultarStatusOperacionalStr,
                () -> new SatCr(context).cancelaUltimaVenda(CANCELAMENTO), () -> urano.cancelaUltimaVenda(CANCELAMENTO), () -> urano.enviaDados(VENDA, 0)}) {
            assertNotNull(assertThrows(RuntimeException.class, chamada).getCause());
        }
    }

    @Test
    public void cancelamentoDeOutraChaveERecusadoESemEfeito() {
        Interface_Sat sat = aberto("EPSON");
        sat.enviaDados(VENDA, 0);
        // Points the stored key away from the sale just made.
        definir("chaveConsulta", "CFe0");

        assertThrows(TelleviaException.class, () -> sat.cancelaUltimaVenda(CANCELAMENTO));
        assertEquals("7007", sat.getCodAvisoErro());
        // The refusal, code 7007, leaves the stored key as it was.
        assertEquals("CFe0", valor("chaveConsulta"));
    }

    @Test
    public void clienteBloqueadoNoConcentrador() {
        // The block needs Concentrador 2 as well. The property stays set to the end, where
        // Concentrador 0 lifts the block.
        System.setProperty("sat.bloqueado", "true");
        definir("Concentrador", "2");
        Interface_Sat tellevia = aberto("Tellevia");
        TelleviaException venda = assertThrows(TelleviaException.class, () -> tellevia.enviaDados(VENDA, 0));
        // Sale and cancellation word the block differently, both under code -8.
        assertEquals("[-8] CLIENTE BLOQUEADO PELO SERVIDOR REMOTAMENTE", venda.getMessage());
        TelleviaException cancelamento = assertThrows(TelleviaException.class, () -> tellevia.cancelaUltimaVenda(CANCELAMENTO));
        assertEquals("[-8] CLIENTE BLOQUEADO", cancelamento.getMessage());
        Interface_Sat urano = aberto("Urano");
        // Urano reports the block on a status query as a SAT failure.
        assertThrows(TelleviaSatException.class, urano::ConsultarStatusOperacional);

        definir("Concentrador", "0");
        assertEquals(10000, aberto("Tellevia").ConsultarStatusOperacional());
        assertEquals(10000, aberto("Urano").ConsultarStatusOperacional());
    }
}
