// Stand-in for the EPSON SAT library SatGerLib (vendor, not served): plain, called members only. The
// plain SAT answers each function.
package com.gardera.alvonia.sat.satger;

import sat.PlainSat;

public class SatGerLib {

    public interface OnDataReceived {
        void onReceivedDataUpdate(String data);

        void onError(Exception e);
    }

    public String ConsultarStatusOperacional(int sessao, String codigoAtivacao) throws InterruptedException {
        return PlainSat.consultarStatusOperacional(sessao, codigoAtivacao, false);
    }

    public String EnviarDadosVenda(int sessao, String codigoAtivacao, String xml) throws InterruptedException {
        return PlainSat.enviarDadosVenda(sessao, codigoAtivacao, xml, false);
    }

    public String CancelarUltimaVenda(int sessao, String codigoAtivacao, String chave, String xml)
            throws InterruptedException {
        return PlainSat.cancelarUltimaVenda(sessao, codigoAtivacao, chave, xml, false);
    }
}
