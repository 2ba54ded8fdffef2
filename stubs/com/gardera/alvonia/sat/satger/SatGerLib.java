// Stand-in for the EPSON SAT library SatGerLib (vendor, not served): plain, called members only. It
// listens to the SatGerConnectionManager that finds the SAT on the USB and answers only while the
// manager has the SAT's port open (without it, as the SatCr channel does, it refuses); the plain
// SAT answers each function.
package com.gardera.alvonia.sat.satger;

import sat.PlainSat;

public class SatGerLib implements SatGerConnectionManager.Listener {
    private final SatGerConnectionManager usb;
    private boolean io;

    public SatGerLib(SatGerConnectionManager usb) {
        this.usb = usb;
    }

    public interface OnDataReceived {
        void onReceivedDataUpdate(String data);

        void onError(Exception e);
    }

    /** The manager has opened and set up the SAT's port: the library talks through it from now on. */
    @Override
    public void startIoManager() {
        io = true;
    }

    private void link() {
        if (!io || usb.getSatPort() == null || usb.getSatConnection() == null) {
            throw new IllegalStateException("SAT sem comunicacao");
        }
    }

    public String ConsultarStatusOperacional(int sessao, String codigoAtivacao) throws InterruptedException {
        link();
        return PlainSat.consultarStatusOperacional(sessao, codigoAtivacao, false);
    }

    public String EnviarDadosVenda(int sessao, String codigoAtivacao, String xml) throws InterruptedException {
        link();
        return PlainSat.enviarDadosVenda(sessao, codigoAtivacao, xml, false);
    }

    public String CancelarUltimaVenda(int sessao, String codigoAtivacao, String chave, String xml)
            throws InterruptedException {
        link();
        return PlainSat.cancelarUltimaVenda(sessao, codigoAtivacao, chave, xml, false);
    }
}
