/*
 * Carries out the same SAT operations as SatCr over a d_2 object that abreComunicacao builds,
 * choosing its constructor argument from the Concentrador setting. Every other method calls that
 * object, so abreComunicacao must run first. Replies are split on pipes: field 1 is the return
 * code, field 3 the message, field 6 the content and field 8 the new query key. Sales and
 * cancellations record the last code and message for the getters, store the new key under
 * chaveConsulta and save the content as files chosen by CopiaSeguranca. The open state belongs to
 * each instance, not to all of them as in SatCr.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import l1.a_2;

import z0.b_2;
import z0.c_2;
import z0.d_2;

public class Urano extends Interface_Sat
{
	/**
	 * Null until abreComunicacao succeeds; the operation methods call it without a null check.
	 */
	private d_2 URANO = null;
	private String codAvisoErro;
	private String msgAvisoErro;
	/**
	 * Guard for this instance only: once it is true, abreComunicacao returns false and keeps the
	 * existing URANO, and nothing in this class sets it back to false.
	 */
	private boolean status = false;
	
	private Context context;
	

	@SuppressWarnings("static-access")
	public Urano(Context context)
	{
		this.context = context;
	}
	
    /**
     * Builds the channel only while status is false. Any failure becomes TelleviaException with code
     * -7 rather than a false return.
     */
    @Override
	public boolean abreComunicacao(Context context)
    {
        boolean isAvailable = false;
        String strMetodo = "";

        log(1,"abreComunicacao()");

        try
        {
        	if (!status)
        	{
        		
            	// Read with the constructor's context, while the channel below is built with the
            	// context passed to this method.
            	String concentrador = Utils.pesquisarValor("CONFIGURACAO\\Concentrador", 2, this.context);

                // "0" builds d_2 around a c_2 given the context; any other value, including an
                // unexpected one, uses b_2.
                if (concentrador.equals("0"))
                {
                    URANO = new d_2(new c_2(context));
                    strMetodo = "abreComunicacao(CANAL GERADO, USB SAT)";
                }else
                {
                    URANO = new d_2(new b_2());
                    strMetodo = "abreComunicacao(CANAL GERADO, CONCENTRADOR USB SAT)";
                }
        		
	            log(1,strMetodo);
	            isAvailable = true;
	            status = true;
        	}

        }catch(Exception ex)
        {
            // Any failure while reading the setting or building the channel ends here, so the
            // caller gets TelleviaException -7 instead of false; status is still false, so a later
            // call tries again.
            log(16, "abreComunicacao(-7)");
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }

        // Logged in both cases, even when nothing was opened and the method returns false.
        log(16, "abreComunicacao(1)");

        return isAvailable;
    }

    @Override
    public int ConsultarStatusOperacional()
    {
        log(1, "ConsultarStatusOperacional()");

        String strRenetorno;
        int iRetorno;
        String versaoDadosEnt = "";

        // Status requests use the one-string form of a, built from command 7, the session and the
        // activation code: session 42 with code "abc" gives "7|42|abc".
        strRenetorno = URANO.a("7|" + numeroSessao(context) + "|" + Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));
        
        log(16,"Retorno do SAT [ "+strRenetorno+" ]");
        iRetorno = Integer.parseInt(strRenetorno.split("\\|")[1]);
        
        /*Verifica se o metodo foi executado com sucesso (10000) */
        if (iRetorno != 10000){
        	throw new TelleviaSatException(iRetorno, "Falha na consulta do status operacional");
        }
        
        /*Verifica se o campo versaoDados ja esta preenchido no arquivo de configuracao*/
        versaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        
        // VersaoDadosEnt is filled from reply field 19 only when it is still "xx.xx" or reported
        // empty, and in that case a reply with fewer than 20 fields throws here.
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

        strRenetorno = URANO.a("7|" + numeroSessao(context) + "|" + Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context));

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
	public String cancelaUltimaVenda(String xmlCancelamento)
    {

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
		
		String chave = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
		
		// Device errors are wrapped in RuntimeException, while parsing errors below escape
		// unwrapped.
		try{
			strRenetorno = URANO.a(numeroSessao(context), codAtivacao, chave, xmlCancelamento);
		}catch(Exception ev){
			throw new RuntimeException(ev);
		}
		
        iSessao = Integer.parseInt(strRenetorno.split("\\|")[0]);
        iRetorno = Integer.parseInt(strRenetorno.split("\\|")[1]);
        strMensagem = strRenetorno.split("\\|")[3];
        
        // Recorded before the 7000 check, so the getters still show a rejected cancellation.
        codAvisoErro = String.valueOf(iRetorno);
		msgAvisoErro = strMensagem;
		
		log(16,"Retorno do SAT [ "+iSessao+" | "+iRetorno+" | "+strMensagem+" ] ");
		
		if (iRetorno != 7000){
			throw new TelleviaException(iRetorno, "Erro retornado pelo SAT: "+strMensagem);
		}	
		
		strConteudo = new String (a_2.a(strRenetorno.split("\\|")[6]));
		
		
		this.enviarDadosEmissao(xmlCancelamento, strConteudo, context);
		
		// The reply's key replaces the one just sent; with the key "CFe123" the files are named
		// "CFe123.xml" and "ADC123.xml".
		chave = strRenetorno.split("\\|")[8];
		Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);
		
		strArquivo = chave+".xml";
		
		modoGravCopia= Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);

		// "0" saves under both names, "1" only under the key name and "2" only under the ADC name;
		// other values save nothing.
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

    @Override
	public String enviaDados(String xmlVenda, int parser)
    {

		verificarWs(context);

		String strRenetorno = null;
		int iRetorno = 0;
		int iSessao = 0;
		String strMensagem = "";
		String strConteudo = "";
		String strArquivo = "";
		String modoGravCopia = "";

		// A non-zero parser first converts the XML through ParseNFCe_2_SAT.
		if (parser != 0){
			xmlVenda = ParseNFCe_2_SAT.parseNFCe2Sat(xmlVenda, context);
		}
		
		fnAuditar("XML de envio para o SAT [ "+xmlVenda+" ]");
		String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
		
		// Unlike SatCr.enviaDados, only the device call is wrapped, so a malformed reply throws
		// its own unchecked exception from the parsing below.
		try{
			strRenetorno = URANO.a(numeroSessao(context), codAtivacao, xmlVenda);
		}catch(Exception ev){
			throw new RuntimeException(ev);
		}
		
		// Removed before the return code is checked, so it is deleted even for failed sales.
		Utils.apagarArquivo("EnvioWS.xml", context);
        iSessao = Integer.parseInt(strRenetorno.split("\\|")[0]);
        iRetorno = Integer.parseInt(strRenetorno.split("\\|")[1]);
        strMensagem = strRenetorno.split("\\|")[3];
        
        codAvisoErro = String.valueOf(iRetorno);
		msgAvisoErro = strMensagem;
		
		log(16,"Retorno do SAT [ "+iSessao+" | "+iRetorno+" | "+strMensagem+" ] ");
		
		// A sale succeeds only with 6000; any other code throws TelleviaException with the code
		// and the device message.
		if (iRetorno != 6000){
			throw new TelleviaException(iRetorno, "Erro retornado pelo SAT: "+strMensagem);
		}	
		
		strConteudo = new String (a_2.a(strRenetorno.split("\\|")[6]));
		
		// Gets the content with &amp; still escaped; only the saved files and the return value are
		// unescaped.
		this.enviarDadosEmissao(xmlVenda, strConteudo, context);
		
		if(strConteudo.contains("&amp;")) strConteudo = strConteudo.replace("&amp;", "&");
		
		String chave = strRenetorno.split("\\|")[8];
		Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);
		
		strArquivo = chave+".xml";
		
		modoGravCopia= Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
		// Here the copy uses the "AD" prefix, so "CFe123.xml" becomes "AD123.xml"; in mode "1" the
		// early return gives the same result as the final one.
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
