// Stand-in for the SiTef client's pinpad control (the host that loads the drivers, not served):
// plain, it holds what the host was told about the pinpad, shows the drivers' messages and traces.
package br.com.jaldazo.sitef.android;

import android.util.Log;

public class PinPadCtrl {
    private final String endereco;
    private final String prefixoNomeBluetooth;
    private final int tipoPinPad;

    /** tipoPinPad: 1 automatico, 2 bluetooth, 5 bluetooth via biblioteca. */
    public PinPadCtrl(String endereco, String prefixoNomeBluetooth, int tipoPinPad) {
        this.endereco = endereco;
        this.prefixoNomeBluetooth = prefixoNomeBluetooth;
        this.tipoPinPad = tipoPinPad;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getPrefixoNomeBluetooth() {
        return prefixoNomeBluetooth;
    }

    public int getTipoPinPad() {
        return tipoPinPad;
    }

    /** A message the host shows to the operator, by number. */
    public void sendMessage(int mensagem) {
        System.out.println("mensagem " + mensagem);
    }

    public static void trace(String tag, String texto) {
        Log.d(tag, texto);
    }

    public static void traceException(Exception e) {
        traceException("PinPadCtrl", e);
    }

    public static void traceException(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }

    /** Index of the first c in buf from inicio up to fim (exclusive), or -1. */
    public static int obtemIndiceCaractere(byte[] buf, int inicio, int fim, byte c) {
        for (int i = inicio; i < fim; i++) {
            if (buf[i] == c) return i;
        }
        return -1;
    }
}
