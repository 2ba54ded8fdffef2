// Stand-in for the Tellevia SAT driver (vendor, not served): plain, called members only. Made for a
// concentrator or for the SAT itself; the plain SAT answers each function.
package d;

import android.content.Context;

import sat.PlainSat;

public class a_2 {
    private final boolean concentrador;

    public a_2(boolean concentrador, Context context) {
        this.concentrador = concentrador;
    }

    /** ConsultarStatusOperacional. */
    public String a(int sessao, String codigoAtivacao) {
        return PlainSat.consultarStatusOperacional(sessao, codigoAtivacao, concentrador);
    }

    /** EnviarDadosVenda. */
    public String a(int sessao, String codigoAtivacao, String xml) {
        return PlainSat.enviarDadosVenda(sessao, codigoAtivacao, xml, concentrador);
    }

    /** CancelarUltimaVenda. */
    public String a(int sessao, String codigoAtivacao, String chave, String xml) {
        return PlainSat.cancelarUltimaVenda(sessao, codigoAtivacao, chave, xml, concentrador);
    }
}
