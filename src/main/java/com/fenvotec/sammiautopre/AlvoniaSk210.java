/*
 * Connects a Flutter app to this terminal's printer and barcode reader over two platform channels.
 * The MethodChannel handler sends print, feed and cut commands through enfileirar, which holds the
 * Flutter Result in pendente until the printer listener callbacks answer it. The wait and
 * reader-start calls run on the single background thread and post their answers back through the
 * main-looper Handler. Each decoded code goes from the decode callback stub to the EventChannel
 * sink, which is set only while Flutter listens. The printer and reader service are created on
 * first use, after registrar has installed the handlers.
 */
package com.fenvotec.sammiautopre;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.alvonia.easylayer.printer.Alignment;
import br.com.alvonia.easylayer.printer.CutType;
import br.com.alvonia.easylayer.printer.PrintConfig;
import br.com.alvonia.easylayer.printer.Printer;
import br.com.alvonia.easylayer.printer.PrinterError;

import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.aidl.camera.AidlDecodeCallBack;
import com.topwise.cloudpos.aidl.camera.DecodeMode;
import com.topwise.cloudpos.aidl.camera.DecodeParameter;
import com.topwise.cloudpos.service.DeviceServiceManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Alvonia SK210. Dois canais:
 *  canal.../Alvonia        impressão (callbacks via MethodChannel)
 *  canal.../AlvoniaLeitor  leituras (EventChannel).
 */
public class AlvoniaSk210 implements Printer.Listener {

    private static final String TAG = "ALVONIA";
    /**
     * A channel connects only when both sides use the identical name string, so these must not
     * change on one side alone.
     */
    public static final String CANAL = "samples.flutter.sammi/Alvonia";
    public static final String CANAL_LEITOR = "samples.flutter.sammi/AlvoniaLeitor";

    private final Context contexto;
    private final Activity atividade;
    /**
     * Answers built on other threads are posted here so that each Result and EventSink call
     * happens on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the printer wait and the reader start one after the other, so a wait of
     * up to 15 s delays a following iniciarLeitor.
     */
    private final ExecutorService fundo = Executors.newSingleThreadExecutor();

    /**
     * Created by obterImpressora on the first print command, with this object registered as the
     * listener.
     */
    private Printer impressora;
    /**
     * Cached once obterLeitor gets it from the device service, and reused by later starts and by
     * pararLeitor.
     */
    private AidlCameraScanCode leitor;
    /**
     * Non-null only between onListen and onCancel; codes read while it is null are dropped.
     */
    private EventChannel.EventSink eventos;

    // Resultado do Flutter que fica esperando o onPrinterSuccessful/onPrinterError.
    private MethodChannel.Result pendente;

    /**
     * The int that executar returns is ignored; the outcome arrives later through
     * onPrinterSuccessful or onPrinterError.
     */
    private interface Comando { int executar() throws Exception; }

    public AlvoniaSk210(Context contexto) {
        // Without an Activity, the camera permission check in iniciarLeitor is skipped and the
        // reader is started directly.
        this.atividade = contexto instanceof Activity ? (Activity) contexto : null;
        this.contexto = contexto.getApplicationContext();
    }

    /** É esta maquininha? */
    public static boolean ehAlvonia() {
        // The match ignores case, so "ALVONIA" or "alvonia" as the manufacturer also return true.
        return "Alvonia".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void registrar(BinaryMessenger messenger) {
        new EventChannel(messenger, CANAL_LEITOR).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object args, EventChannel.EventSink sink) { eventos = sink; }
            @Override
            public void onCancel(Object args) { eventos = null; }
        });

        // Each branch answers result directly, through the printer callbacks, or by a post from
        // fundo; anything thrown synchronously here is answered by the outer catch as ALVONIA.
        new MethodChannel(messenger, CANAL).setMethodCallHandler((call, result) -> {
            try {
                switch (call.method) {
                    case "ehAlvonia":
                        result.success(ehAlvonia());
                        break;

                    case "imprimirImagem": {
                        // PNG vindo do Flutter.
                        byte[] png = call.argument("png");
                        // decodeByteArray returns null for undecodable bytes, and the resulting
                        // exception is answered as ALVONIA. The image prints at its own pixel size,
                        // left-aligned.
                        final Bitmap mapa = BitmapFactory.decodeByteArray(png, 0, png.length);
                        final PrintConfig config = new PrintConfig(mapa.getWidth(), mapa.getHeight(), Alignment.LEFT);
                        enfileirar(result, () -> obterImpressora().printImage(config, mapa));
                        break;
                    }

                    case "avancar": {
                        Integer linhas = call.argument("linhas");
                        // A missing linhas feeds one line: {} scrolls 1 line, while {"linhas": 3}
                        // scrolls 3 lines.
                        final int l = linhas == null ? 1 : linhas;
                        enfileirar(result, () -> obterImpressora().scrollPaper(l));
                        break;
                    }

                    case "cortar": {
                        Boolean parcial = call.argument("parcial");
                        // Only an explicit true gives a partial cut; false or a missing argument
                        // gives a full cut.
                        final CutType corte = Boolean.TRUE.equals(parcial)
                                ? CutType.PAPER_PARTIAL_CUT : CutType.PAPER_FULL_CUT;
                        enfileirar(result, () -> obterImpressora().cutPaper(corte));
                        break;
                    }

                    case "aguardar": {
                        // Devolve quantos ms levou até a impressora ficar livre.
                        fundo.execute(() -> {
                            // The elapsed time includes the initial 150 ms sleep, so even a
                            // printer that is already free reports about 150 ms.
                            final long ms = aguardarImpressoraLivre(15000);
                            main.post(() -> result.success(ms));
                        });
                        break;
                    }

                    case "iniciarLeitor": {
                        // Sem a permissão da câmera, pede e devolve erro.
                        if (atividade != null
                                && atividade.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The request is only started here; the call is answered with an error
                            // at once, so Flutter has to call iniciarLeitor again after the
                            // permission is granted.
                            atividade.requestPermissions(new String[]{Manifest.permission.CAMERA}, 7301);
                            result.error("SEM_PERMISSAO_CAMERA", "Pedindo a permissão da câmera", null);
                            break;
                        }
                        // Getting the reader service can sleep for up to 40 × 50 ms, so this runs
                        // on fundo instead of the main thread.
                        fundo.execute(() -> {
                            try {
                                iniciarLeitor();
                                main.post(() -> result.success(true));
                            } catch (Throwable erro) {
                                Log.e(TAG, "Erro ao ligar o leitor", erro);
                                main.post(() -> result.error("LEITOR", String.valueOf(erro.getMessage()), null));
                            }
                        });
                        break;
                    }

                    case "pararLeitor":
                        // Runs directly on the main thread and answers true even when the reader
                        // was not running.
                        pararLeitor();
                        result.success(true);
                        break;

                    default:
                        result.notImplemented();
                }
            } catch (Throwable e) {
                Log.e(TAG, "Erro em " + call.method, e);
                result.error("ALVONIA", String.valueOf(e.getMessage()), null);
            }
        });
    }

    private Printer obterImpressora() {
        // Called only from commands that run inside the main-thread method handler, so this lazy
        // creation happens on one thread.
        if (impressora == null) impressora = Printer.getInstance(contexto, this);
        return impressora;
    }

    /**
     * Allows only one printer command in flight. The Result stays in pendente until
     * onPrinterSuccessful or onPrinterError answers it, and any other command sent meanwhile gets
     * OCUPADO. If executar throws, pendente is cleared and the exception is rethrown, so the outer
     * handler answers with ALVONIA and the Result is answered exactly once.
     */
    private void enfileirar(MethodChannel.Result retorno, Comando comando) throws Exception {
        // The check and the claim happen under one lock, because printer callbacks clear pendente
        // through tirarPendente under the same monitor.
        synchronized (this) {
            if (pendente != null) {
                retorno.error("OCUPADO", "A impressora ainda está no comando anterior", null);
                return;
            }
            pendente = retorno;
        }
        try {
            // Runs outside the lock, so a callback that fires during executar can take pendente
            // without waiting.
            comando.executar();
        } catch (Exception e) {
            synchronized (this) { pendente = null; }
            throw e;
        }
    }

    private MethodChannel.Result tirarPendente() {
        synchronized (this) {
            // Taking and clearing happen together, so a late or repeated callback finds null and
            // answers nothing.
            MethodChannel.Result r = pendente;
            pendente = null;
            return r;
        }
    }

    @Override
    public void onPrinterSuccessful(int taskId) {
        MethodChannel.Result r = tirarPendente();
        // The taskId is not used; the single pending Result gets true.
        if (r != null) main.post(() -> r.success(true));
    }

    @Override
    public void onPrinterError(PrinterError error) {
        Log.e(TAG, "Erro da impressora: " + error.getCode() + " " + error.getCause());
        MethodChannel.Result r = tirarPendente();
        // The printer code becomes part of the Flutter error code; for example, a code of 3 yields
        // "IMPRESSORA_3", with the cause as the message.
        if (r != null) main.post(() -> r.error("IMPRESSORA_" + error.getCode(), error.getCause(), null));
    }

    /**
     * Espera até a propriedade persist.sys.printState.busy deixar de ser "true"
     * ou o prazo acabar; devolve o tempo decorrido em ms.
     */
    private long aguardarImpressoraLivre(long ms) {
        long inicio = System.currentTimeMillis();
        try {
            // The first check comes only after this sleep, and then the property is polled every
            // 50 ms.
            Thread.sleep(150);
            while (System.currentTimeMillis() - inicio < ms
                    && "true".equals(propriedade("persist.sys.printState.busy"))) {
                Thread.sleep(50);
            }
        } catch (InterruptedException ignorado) {}
        return System.currentTimeMillis() - inicio;
    }

    private static String propriedade(String nome) {
        try {
            // SystemProperties is not public API, so get(String) is reached through reflection,
            // and any failure returns an empty string.
            Class<?> props = Class.forName("android.os.SystemProperties");
            return (String) props.getMethod("get", String.class).invoke(null, nome);
        } catch (Throwable e) {
            return "";
        }
    }

    private AidlCameraScanCode obterLeitor() throws InterruptedException {
        if (leitor != null) return leitor;
        DeviceServiceManager dsm = DeviceServiceManager.getInstance();
        dsm.init(contexto);
        // O serviço pode demorar a responder; tenta algumas vezes.
        for (int i = 0; i < 40 && leitor == null; i++) {
            leitor = dsm.getCameraManager();
            if (leitor == null) Thread.sleep(50);
        }
        if (leitor == null) throw new IllegalStateException("Serviço do leitor não respondeu");
        return leitor;
    }

    private void iniciarLeitor() throws Exception {
        AidlCameraScanCode cameras = obterLeitor();
        // If the reader is already on, this returns without calling startDecode again, so
        // retornoLeitor is not registered a second time.
        if (lendo) return;
        DecodeParameter parametros = new DecodeParameter()
                .setDecodeMode(DecodeMode.MODE_CONTINUE_SCAN_CODE)
                .setDecodeIntervalTime(1000)
                .setFlashLightTimeout(15000)
                .setDecodeSingleTimeout(3600000)
                .setSupportCodeTypeList(new ArrayList<>(TIPOS))
                .setNoSupportCodeTypeList(new ArrayList<>())
                .setAutoDetect(0);
        cameras.setFlashLevel(50);
        cameras.setExposureValue(255);
        cameras.setDecodeLibrary(0);
        // The preview is turned off, which is why onPreview ignores its frames.
        cameras.setPreviewEnable(false);
        cameras.startDecode(parametros, retornoLeitor);
        // Set only after startDecode returns, so a failed start leaves lendo false and a later
        // call tries again.
        lendo = true;
        Log.d(TAG, "Leitor ligado");
    }

    /**
     * Written on fundo by iniciarLeitor and on the main thread by pararLeitor, so volatile makes
     * each write visible to the other thread.
     */
    private volatile boolean lendo = false;

    private void pararLeitor() {
        if (!lendo) return;
        // Cleared before stopDecode, and stop errors are only logged, so pararLeitor never reports
        // a failure to Flutter.
        lendo = false;
        try {
            if (leitor != null) leitor.stopDecode();
        } catch (Throwable e) {
            Log.w(TAG, "Erro ao parar o leitor", e);
        }
        Log.d(TAG, "Leitor parado");
    }

    /**
     * AIDL stub methods are called on binder threads, so each result is posted to the main thread
     * before it touches eventos.
     */
    private final AidlDecodeCallBack.Stub retornoLeitor = new AidlDecodeCallBack.Stub() {
        @Override
        public void onResult(String dados) {
            if (dados == null || dados.isEmpty()) return;
            Log.d(TAG, "Leitor leu: " + dados);
            main.post(() -> {
                // The sink is checked on the main thread when the post runs, so a code that
                // arrives after onCancel is dropped.
                if (eventos != null) eventos.success(dados);
            });
        }

        @Override
        public void onPreview(byte[] imagem, int larg, int alt) {
            // Preview desligado; nada a fazer.
        }

        @Override
        public void onError(int codigo) {
            // Reader errors are only logged; nothing reaches Flutter and lendo stays unchanged.
            Log.e(TAG, "Erro do leitor: " + codigo);
        }
    };

    /** Tipos de código aceitos pelo leitor. */
    private static final List<String> TIPOS = Arrays.asList(
            "AZTEC", "C11", "C128", "C39", "C93", "Codabar", "CODEBLOCK F",
            "DATA MATRIX", "EAN-13", "EAN-8", "GS1 DATABAR", "HAXIN",
            "HK25", "I25", "MATRIX 25", "MAXICODE", "MICROPDF", "MSI",
            "NEC25", "PDF417", "POSTAL", "QR CODE", "STRAIGHT 25",
            "TELEPEN", "TRIOPTIC", "UPC-A", "UPC-E");
}
