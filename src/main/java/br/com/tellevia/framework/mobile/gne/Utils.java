/*
 * Keeps the framework's key-value settings in per-type XML property files under the app's files
 * directory, and writes or deletes other files there. Every read loads the whole file afresh and
 * every write loads, changes and rewrites it, so no setting is cached between calls.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings and files of the framework, in the app's storage. Settings are kept per type in an XML
 * file (config2.xml for type 2), with keys as SECAO\nome.
 */
public class Utils {

	/** The last reply of the SAT to a sale. */
	public static String pszRetornoSAT;

	private static File arquivoConfig(int tipo, Context context) {
		return new File(context.getFilesDir(), "config" + tipo + ".xml");
	}

	/**
	 * A missing file gives empty settings, so every key then reads as its default; a file that
	 * exists but cannot be parsed throws instead.
	 */
	private static Properties lerConfig(File arquivo) {
		Properties config = new Properties();
		if (arquivo.exists()) {
			try (InputStream in = new FileInputStream(arquivo)) {
				config.loadFromXML(in);
			} catch (IOException e) {
				throw new RuntimeException("Configuracao ilegivel: " + arquivo, e);
			}
		}
		return config;
	}

	/** The value stored under the key, or "" when there is none. */
	public static synchronized String pesquisarValor(String chave, int tipo, Context context) {
		return lerConfig(arquivoConfig(tipo, context)).getProperty(chave, "");
	}

	/** Stores the value under the key. */
	public static synchronized void RegAlterarValor(String chave, String valor, int tipo, Context context) {
		// Both settings methods lock the Utils class, so this load, change and store cannot
		// interleave with another thread's read or write in this process; a null value is stored
		// as an empty string.
		File arquivo = arquivoConfig(tipo, context);
		Properties config = lerConfig(arquivo);
		config.setProperty(chave, valor == null ? "" : valor);
		try (OutputStream out = new FileOutputStream(arquivo)) {
			config.storeToXML(out, null);
		} catch (IOException e) {
			throw new RuntimeException("Configuracao nao gravada: " + arquivo, e);
		}
	}

	public static boolean fnTaVazio(String valor) {
		// A string of only whitespace also counts as empty.
		return valor == null || valor.trim().isEmpty();
	}

	/** Writes the content as a file of that name in the app's storage. */
	public static void gerarArquivoSAT(String conteudo, String nome, Context context) {
		// FileOutputStream truncates an existing file of that name, so the new content replaces
		// it.
		try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), nome))) {
			out.write(conteudo.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("Arquivo nao gerado: " + nome, e);
		}
	}

	public static boolean apagarArquivo(String nome, Context context) {
		// Returns false when nothing was deleted, including when no such file exists.
		return new File(context.getFilesDir(), nome).delete();
	}
}
