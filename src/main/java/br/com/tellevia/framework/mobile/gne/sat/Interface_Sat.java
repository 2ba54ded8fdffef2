/*
 * Base for the SAT drivers: subclasses implement the device calls, while the shared helpers draw
 * session numbers kept in the type-2 settings and write log and audit lines to logcat under the
 * SAT tag.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;
import android.util.Log;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.File;
import java.security.SecureRandom;

/**
 * What every SAT model offers (EPSON, SatCr, Tellevia, Urano), with the session numbers, the log
 * and the audit trail they share.
 */
public abstract class Interface_Sat {
	private static final String TAG = "SAT";
	private static final SecureRandom aleatorio = new SecureRandom();

	public abstract boolean abreComunicacao(Context context);

	public abstract int ConsultarStatusOperacional();

	public abstract String ConsultarStatusOperacionalStr();

	public abstract String enviaDados(String xml, int formato);

	public abstract String cancelaUltimaVenda(String xml);

	public abstract String getCodAvisoErro();

	public abstract String getMsgAvisoErro();

	/** Level 1 marks a call, 16 its result. */
	protected void log(int nivel, String mensagem) {
		// Levels below 16 go out as DEBUG, and 16 and above as INFO.
		Log.println(nivel >= 16 ? Log.INFO : Log.DEBUG, TAG, mensagem);
	}

	protected void fnAuditar(String mensagem) {
		Log.i(TAG, "[AUDITORIA] " + mensagem);
	}

	/** A six-digit session number that differs from the one sent last. */
	protected int numeroSessao(Context context) {
		String anterior = Utils.pesquisarValor("CONFIGURACAO\\numeroSessao", 2, context);
		int sessao;
		do {
			// nextInt(900000) gives 0..899999, so sessions range over 100000..999999 and always
			// have six digits.
			sessao = 100000 + aleatorio.nextInt(900000);
		} while (String.valueOf(sessao).equals(anterior));
		// Stored before returning, so the next call compares against this number.
		Utils.RegAlterarValor("CONFIGURACAO\\numeroSessao", String.valueOf(sessao), 2, context);
		return sessao;
	}

	/** Reports a send that got no reply: its EnvioWS.xml is removed only once the SAT answers. */
	protected void verificarWs(Context context) {
		File pendente = new File(context.getFilesDir(), "EnvioWS.xml");
		// Only audits; the file is left where it is.
		if (pendente.exists()) {
			fnAuditar("Envio anterior sem retorno do SAT [ " + pendente.getName() + " ]");
		}
	}

	/** Audits what was sent to the SAT and the document it issued. */
	protected void enviarDadosEmissao(String xmlEnvio, String xmlRetorno, Context context) {
		fnAuditar("Emissao [ " + xmlEnvio + " ] CF-e [ " + xmlRetorno + " ]");
	}
}
