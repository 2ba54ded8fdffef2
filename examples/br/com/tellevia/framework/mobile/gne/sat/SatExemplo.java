/*
 * Drives one SAT model through a till's job: opening communication, reading operational status,
 * sending a sale and optionally cancelling it, then printing each answer. The till's settings are
 * written to the CONFIGURACAO keys before anything else, so the model reads them once it is built.
 * configurar runs first, then the nome=valor overrides, then the model is built, so the overrides
 * win over the defaults. Two models also need a SAT device attached to the shadowed USB manager
 * before they are constructed.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.gardera.alvonia.sat.satger.SatGerConnectionManager;
import com.gardera.alvonia.sat.satger.SatGerLib;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import sat.PlainSat;

/**
 * Runs the SAT jobs of one model: {@code ./run br.com.tellevia.framework.mobile.gne.sat.SatExemplo
 * MODELO venda.xml [cancelamento.xml] [nome=valor ...]}. MODELO is EPSON, SatCr, Tellevia or Urano;
 * an NFC-e sale (infNFe) is sent with formato 1; nome=valor sets CONFIGURACAO\nome.
 */
public class SatExemplo {

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Defaults are written first so that nome=valor arguments given on the command line can
        // overwrite them.
        configurar(context);
        String cancelamento = null;
        // Arguments from the third onward are either a setting (anything containing '=') or the
        // cancellation file. If several files are given, the last one wins.
        for (int i = 2; i < args.length; i++) {
            if (args[i].contains("=")) {
                // The split happens only at the first '=', so a value may itself contain '='.
                String[] par = args[i].split("=", 2);
                Utils.RegAlterarValor("CONFIGURACAO\\" + par[0], par[1], 2, context);
            } else {
                cancelamento = new String(Files.readAllBytes(Paths.get(args[i])), "UTF-8");
            }
        }
        // The model is built only after every setting has been written.
        Interface_Sat sat = modelo(args[0], context);
        String venda = new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8");
        try {
            System.out.println("abreComunicacao: " + sat.abreComunicacao(context));
            System.out.println("ConsultarStatusOperacionalStr: " + sat.ConsultarStatusOperacionalStr());
            System.out.println("VersaoDadosEnt: " + Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context));
            // formato is 1 when the XML contains "<infNFe" and 0 otherwise.
            System.out.println("enviaDados: " + sat.enviaDados(venda, venda.contains("<infNFe") ? 1 : 0));
            // The key is read back from the settings after the send, to show what the sale left
            // there.
            System.out.println("chaveConsulta: " + Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context));
            if (cancelamento != null) {
                System.out.println("cancelaUltimaVenda: " + sat.cancelaUltimaVenda(cancelamento));
                System.out.println("chaveConsulta: " + Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context));
            }
        } catch (TelleviaException e) {
            System.out.println(e.getMessage() + " (codAvisoErro " + sat.getCodAvisoErro() + ", msgAvisoErro " + sat.getMsgAvisoErro() + ")");
        }
        // This line runs whether or not a step failed, and shows what the run left in the app's
        // files directory.
        System.out.println("arquivos: " + String.join(" ", context.getFilesDir().list()));
    }

    /** The settings a till has: the SAT's activation code, both backup copies, the AC's data. */
    public static void configurar(Context context) {
        Utils.RegAlterarValor("CONFIGURACAO\\codigoDeAtivacao", PlainSat.codigoAtivacao(), 2, context);
        Utils.RegAlterarValor("CONFIGURACAO\\CopiaSeguranca", "0", 2, context);
        Utils.RegAlterarValor("CONFIGURACAO\\CNPJSoftwareHouse", "22222222000191", 2, context);
        Utils.RegAlterarValor("CONFIGURACAO\\signAC", "SGR-SAT EXEMPLO", 2, context);
        Utils.RegAlterarValor("CONFIGURACAO\\numeroCaixa", "001", 2, context);
    }

    public static Interface_Sat modelo(String nome, Context context) {
        switch (nome) {
            // These two models get the USB device attached before they are built; Tellevia and
            // Urano are built without one.
            case "EPSON": apresentarSat(context); return epson(context);
            case "SatCr": apresentarSat(context); return new SatCr(context);
            case "Tellevia": return new Tellevia(context);
            case "Urano": return new Urano(context);
            default: throw new IllegalArgumentException("modelo: EPSON, SatCr, Tellevia ou Urano");
        }
    }

    /**
     * The EPSON as the app makes it: SatGerLib listens to the SatGerConnectionManager that finds the
     * SAT on the USB, opens its port and starts the library's I/O.
     */
    public static EPSON epson(Context context) {
        SatGerConnectionManager usb = new SatGerConnectionManager(context);
        SatGerLib lib = new SatGerLib(usb);
        // The manager and the library refer to each other: the library is given the manager, and
        // the manager reports its events to the library.
        usb.setListener(lib);
        // the manager looks for a SAT 10 ms after it is made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return new EPSON(context, lib);
    }

    /** Attaches the SAT to the USB (0x1753/0x0A01, one CDC data interface), with the app's permission. */
    public static UsbDevice apresentarSat(Context context) {
        // The device has one interface of the CDC data class, with no endpoints.
        UsbInterface dados = new UsbInterface(0, 0, "SAT", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        dados.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuracao = new UsbConfiguration(1, "SAT", 0, 0);
        configuracao.setInterfaces(new Parcelable[] {dados});
        // The device is built with a serial reader that always answers "1".
        UsbDevice sat = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1753, 0x0A01, 0, 0, 0, "Alvonia", "SAT", "1.0",
                new UsbConfiguration[] {configuracao}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String pacote) {
                        return "1";
                    }
                });
        // The device is added to the shadowed UsbManager, so code that looks it up through the
        // system service finds it.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(sat, true);
        return sat;
    }
}
