// Stand-in for the Urano SAT driver (vendor, not served): plain, called members only. The plain SAT
// answers each function, through the channel it was made with.
package z0;

import sat.PlainSat;

public class d_2 {
    private final boolean concentrador;

    public d_2(b_2 canal) {
        concentrador = canal.concentrador();
    }

    /** A command as "function|arguments"; function 7 is ConsultarStatusOperacional(session, code). */
    public String a(String comando) {
        String[] partes = comando.split("\\|", -1);
        if (!partes[0].equals("7")) throw new IllegalArgumentException("Funcao nao suportada: " + partes[0]);
        return PlainSat.consultarStatusOperacional(Integer.parseInt(partes[1]), partes[2], concentrador);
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
