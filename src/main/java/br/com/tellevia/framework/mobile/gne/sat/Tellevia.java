package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import d.a_2;

/**
 * Drives the SAT through the TELLEVIA handle, which starts as null and is only created in
 * abreComunicacao, so abreComunicacao must run before any other call. Replies are pipe-separated
 * fields read by index.
 */
public class Tellevia extends Interface_Sat {
	private a_2 TELLEVIA = null;
	private Context context;
	private String codAvisoErro , msgAvisoErro;
	
	public Tellevia(Context context) {
		this.context = context;		
	}

	@Override
	public int ConsultarStatusOperacional() {
		Integer nRetornoSAT = -7;
		String saida = "";
		String pszRetornoSAT = null;

		// The activation code is read from stored configuration on every call, so a change takes
		// effect on the next query.
		String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);

		try {

			// Executar SAT
			pszRetornoSAT = TELLEVIA.a(numeroSessao(this.context), codigoAtivacao);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// auditar resposta
		fnAuditar("Retorno do SAT [ " + pszRetornoSAT + "]");

		// tratar resposta
		nRetornoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
		// In the status reply, field 1 is the return code and field 2 the message. Send and cancel
		// replies carry the message in field 3 instead.
		saida = pszRetornoSAT.split("\\|")[2];

		// Only 10000 counts as success. Any other code raises TelleviaException with the SAT
		// message.
		if (nRetornoSAT != 10000)
			throw new TelleviaException(nRetornoSAT, "Erro retornado pelo SAT: " + saida);

		// Field 19 is saved only while the stored VersaoDadosEnt is empty or the "xx.xx"
		// placeholder. Once a real value is stored, later queries leave it unchanged.
		String VersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);

		// Caso global seja "xx.xx" apenas recupere o valor
		if (VersaoDadosEnt.trim().equals("xx.xx") || (Utils.fnTaVazio(VersaoDadosEnt))) {

			// Salvar retorno VersaoDadosEnt global
			saida = pszRetornoSAT.split("\\|")[19];

			fnAuditar("VersaoDadosEnt [ " + saida + "]");

			Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", saida, 2, this.context);
		}

		return nRetornoSAT;

	}

	/**
	 * Same query and the same VersaoDadosEnt side effect as ConsultarStatusOperacional, but it
	 * returns the whole raw reply so callers can read any field.
	 */
	@Override
	public String ConsultarStatusOperacionalStr() {
		Integer nRetornoSAT = -7;
		String saida = "";
		String pszRetornoSAT = null;

		String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);

		try {

			// Executar SAT
			pszRetornoSAT = TELLEVIA.a(numeroSessao(this.context), codigoAtivacao);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// auditar resposta
		fnAuditar("Retorno do SAT [ " + pszRetornoSAT + "]");

		// tratar resposta
		nRetornoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
		saida = pszRetornoSAT.split("\\|")[2];

		if (nRetornoSAT != 10000)
			throw new TelleviaException(nRetornoSAT, "Erro retornado pelo SAT: " + saida);

		String VersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);

		// Caso global seja "xx.xx" apenas recupere o valor
		if (VersaoDadosEnt.trim().equals("xx.xx") || (Utils.fnTaVazio(VersaoDadosEnt))) {

			// Salvar retorno VersaoDadosEnt global
			saida = pszRetornoSAT.split("\\|")[19];

			fnAuditar("VersaoDadosEnt [ " + saida + "]");

			Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", saida, 2, this.context);
		}

		return pszRetornoSAT;

	}

	/**
	 * Configuration is read through the passed context, not this.context. Only Concentrador "2"
	 * gives the true flag, and any failure building the handle becomes TelleviaException -7.
	 */
	@Override
	public boolean abreComunicacao(Context context) {

		try {

			if (Utils.pesquisarValor("CONFIGURACAO\\Concentrador", 2, context).equals("2"))
				TELLEVIA = new a_2(true, context);
			else
				TELLEVIA = new a_2(false, context);

		} catch (Exception e) {
			
			throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
		}

		return true;
	}

	/**
	 * Sends the stored chaveConsulta with the XML. On code 7000 that key is replaced by the one in
	 * the reply, so the next cancel sends the new key.
	 */
	@Override
	public String cancelaUltimaVenda(String xml) {
	      
        verificarWs(this.context);
        fnAuditar("XML de envio para o SAT [ " + xml + " ]");

        
		String copiaSeguranca;
		String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);
		String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, this.context);
		String pszRetornoSAT = "";
		String saida = "", xmlRetorno;
		Integer nRetornoSAT = 0;
		Integer nSessaoSAT = 0;
		String chave, arquivo ,arquivo2;

		try {

			// Executar SAT
			pszRetornoSAT = TELLEVIA.a( numeroSessao(this.context), codigoAtivacao, chaveConsulta, xml);

		} catch (Exception e) {

		}

        // Servidor bloqueou cliente
        if(pszRetornoSAT.matches("\\d+\\|\\d+\\|\\d*\\|.*\\|.*\\|.*\\|?.*")) { 
            // This branch needs digits in fields 0 and 1 and at least six fields, so index 3
            // exists. The blocked-client check runs before the return code is read. Example:
            // "12|7000||msg|a|b|..." lands here.
            saida = pszRetornoSAT.split("\\|")[3]; // mensagem de retorno do SAT
            if (saida.contains("CLIENTE BLOQUEADO")){
                throw new TelleviaException(-8, saida);
            }
            
            nSessaoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[0]); // numero da sessao SAT
		    nRetornoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]); // Codigo de retorno SAT
        }
        
		
		else if(pszRetornoSAT.matches("\\d*\\|\\d*\\|\\d*\\|.+\\|.*\\|.*\\|?.*")) { 
            // Empty or non-numeric leading fields with a non-empty message land here. The code is
            // forced to -7, so the 7000 check below always throws.
            saida = pszRetornoSAT.split("\\|")[3]; // mensagem de retorno do SAT
            if (saida.contains("CLIENTE BLOQUEADO")){
                throw new TelleviaException(-8, saida);
            }
            nRetornoSAT = -7;
        }
        
        else { 
            // Any other reply, including an empty one, is kept whole as the message with code -7.
            saida = pszRetornoSAT; // mensagem de retorno do SAT
            nRetornoSAT = -7;
        }

		// Salvar resposta e tratar
		codAvisoErro = String.valueOf(nRetornoSAT);
		// These are saved before the success check, so getCodAvisoErro and getMsgAvisoErro report
		// the last reply even when an exception follows.
		msgAvisoErro = saida;
		
		fnAuditar("Retorno do SAT [ " + nSessaoSAT + " | " + nRetornoSAT + " | "+ saida + " ]");

		if (nRetornoSAT != 7000)
			throw new TelleviaException(nRetornoSAT, "Erro retornado pelo SAT: " + saida);
		
		// Field 6 carries the returned XML in Base64. new String decodes the bytes with the
		// platform default charset.
		xmlRetorno = new String(l1.a_2.a(pszRetornoSAT.split("\\|")[6]));
				
		enviarDadosEmissao(xml, xmlRetorno, this.context);
	
		// Salvar Chave
		chave = pszRetornoSAT.split("\\|")[8];

		// The new key is stored before any backup file is written.
		Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, this.context);

		// Caso ou nao arquivo ADC
		arquivo = chave + ".xml";
		// Example: key "CFe123" gives "CFe123.xml" and "ADC123.xml".
		arquivo2 = arquivo.replace("CFe", "ADC");
		copiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, this.context);

		// "0" writes both files, "1" only the CFe name and "2" only the ADC name. Any other value
		// writes nothing, but the key is already saved and the XML is still returned.
		if (copiaSeguranca.equals("0")) {

			fnAuditar("CopiaSeguranca [ 0 ]");
			fnAuditar("Gerando arquivo CFe [ " + arquivo + " ]");
			
			// Salvar xml como nome arquivo
			Utils.gerarArquivoSAT(xmlRetorno, arquivo, this.context);
			
			fnAuditar("Gerando arquivo ADC [ " + arquivo2 + " ]");

			// Salvar xml como nome arquivo2
			Utils.gerarArquivoSAT(xmlRetorno, arquivo2, this.context);
			
		} else if (copiaSeguranca.equals("1")) {

			fnAuditar("CopiaSeguranca [ 1 ]");
			fnAuditar("Gerando arquivo CFe [ " + arquivo + " ]");

			// Salvar xml como nome arquivo
			Utils.gerarArquivoSAT(xmlRetorno, arquivo, this.context);

		} else if (copiaSeguranca.equals("2")) {

			fnAuditar("CopiaSeguranca [ 2 ]");	
			fnAuditar("Gerando arquivo ADC  [ " + arquivo2 + " ]");

			// Salvar xml como nome arquivo2
			Utils.gerarArquivoSAT(xmlRetorno, arquivo2, this.context);
		}
		return xmlRetorno;
	}

	/**
	 * With a nonzero formatoCapicua the XML is first converted by ParseNFCe_2_SAT. The converted
	 * text is what gets audited, sent and passed to enviarDadosEmissao.
	 */
	@Override
	public String enviaDados(String xml, int formatoCapicua) {
		 
        verificarWs(this.context);
        
		String copiaSeguranca;
		String pszRetornoSAT = "";
		String saida = "", xmlRetorno,cNFe;
		Integer nRetornoSAT = 0;
		Integer nSessaoSAT = 0;

        	    
	    if (formatoCapicua != 0){
	      xml = ParseNFCe_2_SAT.parseNFCe2Sat(xml, this.context);
      	}
    
        fnAuditar("XML de envio para o SAT [ " + xml + " ]");

		String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);
    
		// EnvioWS.xml is deleted after this call whether the call returned or threw.
		try {

			// Executar SAT
			pszRetornoSAT = TELLEVIA.a(numeroSessao(this.context), codigoAtivacao, xml);

		} catch (Exception e) {

		}
		
		// Apagar arquivo WS
		Utils.apagarArquivo("EnvioWS.xml", this.context);

		// Cliente bloqueado
		if (pszRetornoSAT.contains("CLIENTE BLOQUEADO"))
			throw new TelleviaException(-8, "CLIENTE BLOQUEADO PELO SERVIDOR REMOTAMENTE");
    
    
		else if(pszRetornoSAT.matches("\\d+\\|\\d+\\|\\d*\\|.*\\|.*\\|.*\\|?.*")) { 
            // The whole reply was already scanned for "CLIENTE BLOQUEADO" before any pattern
            // match, so a block is reported even for an unparseable reply.
            saida = pszRetornoSAT.split("\\|")[3]; // mensagem de retorno do SAT
            if (saida.contains("CLIENTE BLOQUEADO")){
                throw new TelleviaException(-8, saida);
            }
            nSessaoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[0]); // numero da sessao SAT
		    nRetornoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]); // Codigo de retorno SAT
        }
        
		
		else if(pszRetornoSAT.matches("\\d*\\|\\d*\\|\\d*\\|.+\\|.*\\|.*\\|?.*")) { 
            saida = pszRetornoSAT.split("\\|")[3]; // mensagem de retorno do SAT
            if (saida.contains("CLIENTE BLOQUEADO")){
                throw new TelleviaException(-8, saida);
            }
            nRetornoSAT = -7;
        }
        
        else { 
            saida = pszRetornoSAT; // mensagem de retorno do SAT
            nRetornoSAT = -7;
        }
    
		// Salvar retorno e tratar
		codAvisoErro = String.valueOf(nRetornoSAT);
		msgAvisoErro = saida;

		fnAuditar("Retorno do SAT [ " + nSessaoSAT + " | " + nRetornoSAT + " | "+ saida + " ]");

		// Only 6000 counts as a successful sale.
		if (nRetornoSAT != 6000)
			throw new TelleviaException(nRetornoSAT, "Erro retornado pelo SAT: " + saida);
		
		xmlRetorno = new String(l1.a_2.a(pszRetornoSAT.split("\\|")[6]));
				
		enviarDadosEmissao(xml, xmlRetorno, this.context);

		// Salvar Chave
		cNFe = pszRetornoSAT.split("\\|")[8];

		// Stored as chaveConsulta, so the next cancelaUltimaVenda sends this key.
		Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", cNFe, 2, this.context);

		// Caso ou nao arquivo AD
		String cNFe2 = cNFe + ".xml";
		// Example: "CFe123.xml" becomes "AD123.xml".
		String arquivo = cNFe2.replace("CFe", "AD");
		
		copiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, this.context);

		// Same rule as the cancel path, using the AD name.
		if (copiaSeguranca.equals("0")) {
			fnAuditar("CopiaSeguranca [ 0 ]");
			fnAuditar("Gerando arquivo CFe [ " + cNFe2 + " ]");
			// Salvar xml como nome de cNFE
			Utils.gerarArquivoSAT(xmlRetorno, cNFe2, this.context);
			fnAuditar("Gerando arquivo AD [ " + arquivo  + " ]");
			// Salvar xml como nome arquivo
			Utils.gerarArquivoSAT(xmlRetorno, arquivo, this.context);
		} else if (copiaSeguranca.equals("1")) {
		    fnAuditar("CopiaSeguranca [ 1 ]");
		    	fnAuditar("Gerando arquivo CFe [ " + cNFe2 + " ]");
			// Salvar xml como nome de cNFE
			Utils.gerarArquivoSAT(xmlRetorno, cNFe2, this.context);
		} else if (copiaSeguranca.equals("2")) {
		    fnAuditar("CopiaSeguranca [ 2 ]");
		    	fnAuditar("Gerando arquivo AD [ " + arquivo  + " ]");
			// Salvar xml como nome arquivo
			Utils.gerarArquivoSAT(xmlRetorno, arquivo, this.context);
		}
	
		return xmlRetorno;
	}

	@Override
	public String getCodAvisoErro() {
		return codAvisoErro;
		
	}
	
	@Override
	public String getMsgAvisoErro() {
		return msgAvisoErro;
	}

	
}
