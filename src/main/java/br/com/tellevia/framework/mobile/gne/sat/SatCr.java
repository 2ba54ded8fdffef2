/*
 * Drives a SAT device through the channel that abreComunicacao builds; every other operation casts
 * that channel to e_2 and calls it, so abreComunicacao must succeed first. Each operation reads
 * its inputs, such as the activation code and the last query key, from the CONFIGURACAO settings
 * through Utils and sends them with a session number. The reply is split on pipes: field 1 is the
 * return code, field 3 the message, field 6 the content and field 8 the new key. Sales and
 * cancellations record the code and message for the getters, write the new key back to the
 * settings and save the content as files chosen by CopiaSeguranca.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;
import android.util.Log;

import b.b_2;
import b.c_2;
import b.d_2;
import b.e_2;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import l1.a_2;

class SatCr extends Interface_Sat {
	private Context context;
	/**
	 * Static, so every SatCr shares it: once one instance opens communication, abreComunicacao on
	 * any instance returns false and builds no channel until removerInstanciaComunicacao clears
	 * the flag.
	 */
	private static  boolean comunicacaoAberta = false;
	
	/**
	 * Stays null until abreComunicacao runs, and the operation methods cast and call it without a
	 * null check.
	 */
	private b_2 canal = null;
	private c_2 fabrica = d_2.a();
	/**
	 * Set from each sale or cancellation reply before its code is checked, so it also holds the
	 * code of a rejected call.
	 */
	private String codAvisoErro;
  	private String msgAvisoErro;

	@Override
	public boolean abreComunicacao(Context context) {
		// An exception while building the channel is printed and reported as false, the same
		// result as when communication was already open.
		try{
			boolean isAberto = false;
			
			if (SatCr.comunicacaoAberta==false){
				SatCrComunicacao grf = new SatCrComunicacao(context);
				e_2 novoCanal = new e_2();
				novoCanal.a_5 = grf;
				canal = novoCanal;
				comunicacaoAberta=true;
				isAberto=true;
			}				
			
			return isAberto;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("static-access")
	public SatCr(Context context){
		this.context = context;
	}
	
	/**
	 * Clears the shared flag so the next abreComunicacao, on any instance, builds a new channel.
	 */
	public static void removerInstanciaComunicacao(){
		SatCr.comunicacaoAberta = false;
	}

	
	@Override
    public int ConsultarStatusOperacional() {

        log(1,"ConsultarStatusOperacional()");
        String strRenetorno;
        int iRetorno;
        String versaoDadosEnt="";

        strRenetorno = ((e_2) canal).a(numeroSessao(context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));

        log(16,"Retorno do SAT [ "+strRenetorno+" ]");
        // Field 1 of the pipe-separated reply is the return code, so a reply such as "5|10000|..."
        // gives 10000. A reply with fewer than two fields, or with a code that is not a number,
        // throws an unchecked exception here.
        iRetorno = Integer.parseInt(strRenetorno.split("\\|")[1]);
        
        /*Verifica se o metodo foi executado com sucesso (10000) */
        if (iRetorno != 10000){
        	throw new TelleviaSatException(iRetorno, "Falha na consulta do status operacional");
        }
        
        /*Verifica se o campo versaoDados ja esta preenchido no arquivo de configuracao*/
        versaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        
        // Reply field 19 is copied into the settings only while VersaoDadosEnt still holds "xx.xx"
        // or Utils.fnTaVazio reports it, so a stored value is never overwritten.
        if (versaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(versaoDadosEnt)){
            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", strRenetorno.split("\\|")[19], 2, context);
        }
        
        log(16,"ConsultarStatusOperacional("+iRetorno+")");

        return iRetorno;
    }
	
	@Override
	public String ConsultarStatusOperacionalStr() {

        log(1,"ConsultarStatusOperacional()");

        String strRenetorno;
        int iRetorno;
        String versaoDadosEnt="";

        strRenetorno = ((e_2) canal).a(numeroSessao(context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));

        log(16,"Retorno do SAT [ "+strRenetorno+" ]");
        iRetorno = Integer.parseInt(strRenetorno.split("\\|")[1]);

        /*Verifica se o metodo foi executado com sucesso (10000) */
        if (iRetorno != 10000){
        	throw new TelleviaSatException(iRetorno, "Falha na consulta do status operacional");
        }
        
        /*Verifica se o campo versaoDados ja esta preenchido no arquivo de configuracao*/
        versaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        
        if (versaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(versaoDadosEnt)){
            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", strRenetorno.split("\\|")[19], 2, context);
        }
        
        log(16,"ConsultarStatusOperacional("+iRetorno+")");
        
        return strRenetorno;
    }

	@Override
	public String cancelaUltimaVenda(String xmlCancelamento) {

		verificarWs(context);
		
		String strRenetorno = null;
		int iRetorno = 0;
		int iSessao = 0;
		String strMensagem = "";
		String strConteudo = "";
		String strArquivo = "";
		String modoGravCopia = "";
		
		log(16,"XML de envio para o SAT [ "+xmlCancelamento+" ] ");
		String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
		
		// The key saved by the previous sale or cancellation goes out with this request and is
		// replaced below by the key in the reply.
		String chave = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
		
		try{
			strRenetorno = ((e_2) canal).a(numeroSessao(context), codAtivacao, chave, xmlCancelamento);
		}catch(Exception ev){
			throw new RuntimeException(ev);
		}
		
        iSessao = Integer.parseInt(strRenetorno.split("\\|")[0]);
        iRetorno = Integer.parseInt(strRenetorno.split("\\|")[1]);
        strMensagem = strRenetorno.split("\\|")[3];
        
        codAvisoErro = String.valueOf(iRetorno);
		msgAvisoErro = strMensagem;
		
		log(16,"Retorno do SAT [ "+iSessao+" | "+iRetorno+" | "+strMensagem+" ] ");
		
		// 7000 is the only code accepted for a cancellation; any other code throws
		// TelleviaException with the code and the device message.
		if (iRetorno != 7000){
			throw new TelleviaException(iRetorno, "Erro retornado pelo SAT: "+strMensagem);
		}	
		
		strConteudo = new String (a_2.a(strRenetorno.split("\\|")[6]));
		
		
		this.enviarDadosEmissao(xmlCancelamento, strConteudo, context);
		
		// Field 8 becomes both the stored key and the file name: a key of "CFe123" gives
		// "CFe123.xml", and the copy drops "CFe" and gains "ADC", giving "ADC123.xml".
		chave = strRenetorno.split("\\|")[8];
		Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);
		
		strArquivo = chave+".xml";
		
		modoGravCopia= Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);

		// "0" writes both files, "1" only the key file and "2" only the ADC copy; any other value
		// writes nothing, but the content is still returned.
		if(modoGravCopia.equals("0")){
			Utils.gerarArquivoSAT(strConteudo, strArquivo, context);
			log(16,"Arquivo gerado [ "+strArquivo+" ]");
			strArquivo = "ADC"+strArquivo.replace("CFe", "");
			Utils.gerarArquivoSAT(strConteudo, strArquivo, context);
			log(16,"Arquivo gerado [ "+strArquivo+" ]");
		}else if(modoGravCopia.equals("1")){
			Utils.gerarArquivoSAT(strConteudo, strArquivo, context);
			log(16,"Arquivo gerado [ "+strArquivo+" ]");
		}else if(modoGravCopia.equals("2")){
			strArquivo = "ADC"+strArquivo.replace("CFe", "");
			Utils.gerarArquivoSAT(strConteudo, strArquivo, context);
			log(16,"Arquivo gerado [ "+strArquivo+" ]");
		}
		
		return strConteudo;
	}

	/**
	 * TelleviaException passes through unchanged. Any other failure, such as a reply with too few
	 * fields, is logged and wrapped in RuntimeException.
	 */
	@Override
	public String enviaDados(String xmlVenda, int parser) {

		try {
			
			verificarWs(context);
			
			String strRenetorno = null;
			int iRetorno = 0;
			int iSessao = 0;
			String strMensagem = "";
			String strConteudo = "";
			String strArquivo = "";
			String modoGravCopia = "";
			
			// A non-zero parser converts the XML with ParseNFCe_2_SAT before sending; zero sends
			// it unchanged.
			if (parser != 0){
				xmlVenda = ParseNFCe_2_SAT.parseNFCe2Sat(xmlVenda, context);
			}
			
			fnAuditar("XML de envio para o SAT [ "+xmlVenda+" ]");
			String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
			
			strRenetorno = ((e_2) canal).a(numeroSessao(context), codAtivacao, xmlVenda);
			
			// Deleted right after the device call and before the reply is parsed, so it is removed
			// even when the sale is rejected.
			Utils.apagarArquivo("EnvioWS.xml", context);
	        iSessao = Integer.parseInt(strRenetorno.split("\\|")[0]);
	        iRetorno = Integer.parseInt(strRenetorno.split("\\|")[1]);
	        strMensagem = strRenetorno.split("\\|")[3];
	        
	        codAvisoErro = String.valueOf(iRetorno);
			msgAvisoErro = strMensagem;
			
			log(16,"Retorno do SAT [ "+iSessao+" | "+iRetorno+" | "+strMensagem+" ] ");
			
			if (iRetorno != 6000){
				throw new TelleviaException(iRetorno, "Erro retornado pelo SAT: "+strMensagem);
			}	
			
			strConteudo = new String (a_2.a(strRenetorno.split("\\|")[6]));
			
			
			// Receives the content before &amp; is unescaped; only the saved files and the return
			// value get the unescaped text.
			this.enviarDadosEmissao(xmlVenda, strConteudo, context);
			
			if(strConteudo.contains("&amp;")) strConteudo = strConteudo.replace("&amp;", "&");
			
			String chave = strRenetorno.split("\\|")[8];
			Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);
			
			strArquivo = chave+".xml";
			
			modoGravCopia= Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
			// Follows the same file rules as cancelaUltimaVenda, except that the copy prefix is
			// "AD", so "CFe123.xml" becomes "AD123.xml". The early return in mode "1" gives the
			// same value as the final return.
			if(modoGravCopia.equals("0")){
				Utils.gerarArquivoSAT(strConteudo, strArquivo, context);
				log(16,"Arquivo gerado [ "+strArquivo+" ]");
				strArquivo = "AD"+strArquivo.replace("CFe", "");
				Utils.gerarArquivoSAT(strConteudo, strArquivo, context);
				log(16,"Arquivo gerado [ "+strArquivo+" ]");
			}else 
				if(modoGravCopia.equals("1") ){
					log(16,"Arquivo gerado [ "+strArquivo+" ]");
					Utils.gerarArquivoSAT(strConteudo, strArquivo, context);
					return strConteudo;
				}else 
					if(modoGravCopia.equals("2")){
						strArquivo = "AD"+strArquivo.replace("CFe", "");
						Utils.gerarArquivoSAT(strConteudo, strArquivo, context);
						log(16,"Arquivo gerado [ "+strArquivo+" ]");
					}
			
			return strConteudo;	
			
		} catch (TelleviaException e) {
			throw e;
		} catch (Exception e) {
			Log.e("SatCr", "Erro ao tentar ler retorno do SAT: " + e.getMessage() );
			throw new RuntimeException(e);
		}

	}

	@Override
	public String getCodAvisoErro() {
		return this.codAvisoErro;
	}

	@Override
	public String getMsgAvisoErro() {
		return this.msgAvisoErro;
	}

}
