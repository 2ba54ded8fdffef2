// Stand-in for the SatCr driver's USB channel (vendor, not served): plain, called members only. It
// needs its link (a_5) open, and the plain SAT answers each function.
package b;

import sat.PlainSat;

public class e_2 extends b_2 {
    public a_2 a_5;

    private void link() {
        if (a_5 == null || a_5.a() == null) throw new IllegalStateException("SAT sem comunicacao");
    }

    /** ConsultarStatusOperacional. */
    public String a(int sessao, String codigoAtivacao) {
        link();
        return PlainSat.consultarStatusOperacional(sessao, codigoAtivacao, false);
    }

    /** EnviarDadosVenda. */
    public String a(int sessao, String codigoAtivacao, String xml) {
        link();
        return PlainSat.enviarDadosVenda(sessao, codigoAtivacao, xml, false);
    }

    /** CancelarUltimaVenda. */
    public String a(int sessao, String codigoAtivacao, String chave, String xml) {
        link();
        return PlainSat.cancelarUltimaVenda(sessao, codigoAtivacao, chave, xml, false);
    }
}
