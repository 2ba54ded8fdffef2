/*
 * Adapts a SatGerLib handle to the Interface_Sat operations: status query, cancellation of the
 * last sale and sale submission. Each call reads the activation code through Utils.pesquisarValor,
 * passes a session number from numeroSessao, splits the pipe-separated reply and compares field 1
 * with the expected code (10000 for status, 7000 for cancel, 6000 for send). On success, cancel
 * and send decode field 6 into the returned XML, store field 8 as the new chaveConsulta, and write
 * one or two files according to CopiaSeguranca. The last cancel or send reply code and message are
 * kept for getCodAvisoErro and getMsgAvisoErro.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.gardera.alvonia.sat.satger.SatGerLib;

import l1.a_2;

public class EPSON extends Interface_Sat
{

	/**
	 * Handle every SAT call goes through; it is set only by the constructor.
	 */
	private SatGerLib EPSON = null;
	private Context context;	
	private boolean status = false;
	/**
	 * Code and message of the last cancel or send reply; the status methods never change them.
	 */
	private String codAvisoErro , msgAvisoErro;

	SatGerLib.OnDataReceived dataReceivedListener = new SatGerLib.OnDataReceived()		
	{
		@Override
		public void onReceivedDataUpdate(String data)
		{

		}

		@Override
		public void onError(Exception e)
		{

		}	
	};
		
	/**
	 * The stored context is the one used for all configuration reads, file writes and session
	 * numbers in the methods below.
	 */
	public EPSON(Context ctx , SatGerLib epson)
	{			
		this.context = ctx;	
		this.EPSON = epson;
	}
	
	
	/**
	 * TelleviaException passes through unchanged. Anything else reaching the catch is wrapped in
	 * RuntimeException.
	 */
	@Override
	public int ConsultarStatusOperacional()
	{
		Integer nRetornoSAT = -7;
		String pszRetornoSAT = "";

		String codigoAtivacao = "";
		
		try
		{
			log(1, "ConsultarStatusOperacional()");

			codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
						
			// Consultar Status Operacional
			pszRetornoSAT = EPSON.ConsultarStatusOperacional(numeroSessao(this.context), codigoAtivacao);
			
			log(16,"Retorno do SAT [ " + pszRetornoSAT + " ]");
			
	        // Field 1 holds the return code; a reply without a pipe raises
	        // ArrayIndexOutOfBoundsException, which the generic catch wraps in RuntimeException.
	        nRetornoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
	        
	          if (nRetornoSAT != 10000)
	            throw new TelleviaSatException(nRetornoSAT,"Falha na consulta do status operacional");
	        
	          // Recupera o valor da versao do leiaute
	          String VersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
	        
	          //Salva no XML a versão do leiaute
	          if (VersaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(VersaoDadosEnt)){
	            // Field 19 of the reply is written only when the stored version is blank or still
	            // "xx.xx", so a version already saved is never replaced.
	            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", pszRetornoSAT.split("\\|")[19], 2, context);
	          }
	        
	          log(16, "ConsultarStatusOperacional(" + nRetornoSAT + ")");
	          
	      } catch (TelleviaException de){
	        throw de;
	      } catch (InterruptedException e){
	        throw new RuntimeException(e);
	      } 
	      catch (Exception e) {
	        throw new RuntimeException(e);
	      }

	      return nRetornoSAT;
	}
	
	@Override
	  public String ConsultarStatusOperacionalStr() {
	    Integer nRetornoSAT = -7;
	    String pszRetornoSAT = "";

	    String codigoAtivacao = "";
	    
	    
	    try {      
	      log(1, "ConsultarStatusOperacional()");
	      
	     codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
	      //Consultar Status Operacional
	     pszRetornoSAT = EPSON.ConsultarStatusOperacional(numeroSessao(this.context), codigoAtivacao);
	     
	      log(16, "Retorno do SAT [ " + pszRetornoSAT + " ]");
	      
	      //Salva o codigo de retorno
	      nRetornoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
	      
	      if (nRetornoSAT != 10000)
	        throw new TelleviaSatException(nRetornoSAT,"Falha na consulta do status operacional");
	      
	      //Recupera o valor da versao do leiaute
	      String VersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
	      
	      //Salva no XML a versão do leiaute
	      if (VersaoDadosEnt.trim().equals("xx.xx") || Utils.fnTaVazio(VersaoDadosEnt)){
	        Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", pszRetornoSAT.split("\\|")[19], 2, context);
	      }
	      
	      log(16, "ConsultarStatusOperacional(" + nRetornoSAT + ")");
	      

	    }  catch (TelleviaException de){
	      throw de;
	    } catch (InterruptedException e){
	      throw new RuntimeException(e);
	    } 
	    catch (Exception e) {
	      throw new RuntimeException(e);
	    }

	    return pszRetornoSAT;
	  }

	
	/**
	 * Returns true without opening anything, because the SatGerLib handle already comes from the
	 * constructor.
	 */
	@Override
	public boolean abreComunicacao(Context context)
	{
		int nRet = -7;
		log(1,"abreComunicacao()");		
		try
		{
			log(1,"abreComunicacao(CANAL GERADO, USB SAT)");  
			
		} catch (Exception e) {
			
			log(16, "abreComunicacao(" + nRet + ")");
			throw new TelleviaException(-7,"Erro encontrado: Nao foi possivel comunicar com o SAT");
		}	

		log(16, "abreComunicacao(1)");
		return true;
	}
	
	@Override
	public String cancelaUltimaVenda(String xml) {
	      
        verificarWs(context);
        
        log(16, "XML de envio para o SAT [ " + xml + " ] ");

        String copiaSeguranca;
        String pszRetornoSAT = null;
        String saida, xmlRetorno;
        Integer nRetornoSAT;
        Integer nSessaoSAT;
        String arquivo1 , arquivo2 , chave;

        String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

        try {
           
            // Sends the chaveConsulta saved by the previous sale or cancellation; any exception
            // from the handle is wrapped in RuntimeException.
            pszRetornoSAT = EPSON.CancelarUltimaVenda(numeroSessao(this.context), codigoAtivacao, chaveConsulta, xml);
                                  
          } catch (Exception ex) {
            throw new RuntimeException(ex);
          }
 
       // Salva Resultado
       nSessaoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[0]);
       // Parsing here is outside any try block, so a short or non-numeric reply throws
       // NumberFormatException or ArrayIndexOutOfBoundsException directly to the caller.
       nRetornoSAT = Integer.parseInt(pszRetornoSAT.split("\\|")[1]);
       saida = pszRetornoSAT.split("\\|")[3];
      
       // Set before the 7000 check, so the getters also report a failing code and message.
       codAvisoErro = String.valueOf(nRetornoSAT);
	   msgAvisoErro = saida;   
          
       log(16, "Retorno do SAT [ " + nSessaoSAT + " | " + nRetornoSAT + " | "+ saida + " ] ");
       
       if (nRetornoSAT != 7000) {
    	   throw new TelleviaException(nRetornoSAT, "Erro retornado pelo SAT: " + saida);
         }
        
                 
       // Converte de Base64 para Ascii
       // Field 6 is decoded from Base64, and the bytes become text with the platform default
       // charset.
       xmlRetorno = new String(a_2.a(pszRetornoSAT.split("\\|")[6]));
       
       // Runs before the key is saved or any file is written, so a failure here leaves
       // chaveConsulta unchanged.
       enviarDadosEmissao(xml, xmlRetorno, context);
      
       // Salva chave gerada
       chave = pszRetornoSAT.split("\\|")[8];
              
       // Overwrites the key read at the start, so a later cancellation sends this new key.
       Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);
              
       arquivo1 = (chave + ".xml");
       // Every "CFe" in the name is removed before "ADC" is prepended: key "CFe123" gives
       // "CFe123.xml" and "ADC123.xml".
       arquivo2 = "ADC" + arquivo1.replace("CFe", "");

       copiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
              
       // "0" writes both files, "1" only the key-named file, "2" only the ADC file; any other
       // value writes nothing, but the XML is still returned.
       if (copiaSeguranca.equals("0")) {
           Utils.gerarArquivoSAT(xmlRetorno, arquivo1, context);
           log(16, "Arquivo gerado [ " + arquivo1 + " ]");
           Utils.gerarArquivoSAT(xmlRetorno, arquivo2, context);
           log(16, "Arquivo gerado [ " + arquivo2 + " ]");
       } else if (copiaSeguranca.equals("1")) {
           Utils.gerarArquivoSAT(xmlRetorno, arquivo1, context);
           log(16, "Arquivo gerado [ " + arquivo1 + " ]");
       } else if (copiaSeguranca.equals("2")) {
           Utils.gerarArquivoSAT(xmlRetorno, arquivo2, context);
           log(16, "Arquivo gerado [ " + arquivo2 + " ]");
       }
          
       return xmlRetorno;

	}
	
	
	@Override
	public String enviaDados(String xml, int formatoCapicua) 
	{
	  
	  // TelleviaException passes through. Every other exception, including a parse failure, is
	  // wrapped in RuntimeException.
	  try{
		  
        verificarWs(context);
	    
	    String copiaSeguranca;
        String saida, xmlRetorno;
        Integer nRetornoSAT;
        Integer nSessaoSAT;
        
        
        if (formatoCapicua != 0){
    	      // A non-zero format converts the input through ParseNFCe_2_SAT first, so the audit
    	      // line and the SAT both see the converted XML.
    	      xml = ParseNFCe_2_SAT.parseNFCe2Sat(xml, context);
    	 }
        
        fnAuditar("XML de envio para o SAT [ " + xml + " ]");
        
	    String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
	    
    	// The reply is kept in the static Utils.pszRetornoSAT, so each call overwrites it and
    	// other code reading that field sees the latest raw reply.
    	Utils.pszRetornoSAT = EPSON.EnviarDadosVenda(numeroSessao(this.context), codigoAtivacao, xml);
        
        // Deleted right after the SAT returns, before the reply code is checked, so it is removed
        // for failing codes as well.
        Utils.apagarArquivo("EnvioWS.xml", context);
                
        // Salvar resultado
        nSessaoSAT = Integer.parseInt(Utils.pszRetornoSAT.split("\\|")[0]);
        nRetornoSAT = Integer.parseInt(Utils.pszRetornoSAT.split("\\|")[1]);
        saida = Utils.pszRetornoSAT.split("\\|")[3];
        
        // Recorded before the 6000 check, so a rejected sale still leaves its code and message in
        // the getters.
        codAvisoErro = String.valueOf(nRetornoSAT);
		msgAvisoErro = saida;
        
        log(16, "Retorno do SAT [ " + nSessaoSAT + " | " + nRetornoSAT+ " | "+ saida + " ] ");
        
        if (nRetornoSAT != 6000){
            throw new TelleviaException(nRetornoSAT, "Erro retornado pelo SAT: " + saida);
        }
        
        
        // Converte de Base64 para Ascii
        xmlRetorno = new String(a_2.a(Utils.pszRetornoSAT.split("\\|")[6]));
 
        // enviarDadosEmissao gets the XML before &amp; becomes &. Only the saved files and the
        // returned value carry the replaced text.
        enviarDadosEmissao(xml, xmlRetorno, context);

        // Substitui &amp; por &
        xmlRetorno = xmlRetorno.replaceAll("&amp;", "&"); 
        
        //Salva chave gerada
        String chave = Utils.pszRetornoSAT.split("\\|")[8];
        
        String arquivo1 = chave + ".xml";
        // Uses the prefix "AD" instead of the "ADC" used in cancellation: key "CFe123" gives
        // "CFe123.xml" and "AD123.xml".
        String arquivo2 = "AD" + arquivo1.replace("CFe", "");

        // Saved before the files are written, so the key is stored even if a later write fails.
        Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);
        
        copiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);

        if (copiaSeguranca.equals("0")) {
            Utils.gerarArquivoSAT(xmlRetorno, arquivo1, context);
            log(16, "Arquivo gerado [ " + arquivo1 + " ]");
            Utils.gerarArquivoSAT(xmlRetorno, arquivo2, context);
            log(16, "Arquivo gerado [ " + arquivo2 + " ]");
        } else if (copiaSeguranca.equals("1")) {
            log(16, "Arquivo gerado [ " + arquivo1 + " ]");
            Utils.gerarArquivoSAT(xmlRetorno, arquivo1, context);
        } else if (copiaSeguranca.equals("2")) {
            Utils.gerarArquivoSAT(xmlRetorno, arquivo2, context);
            log(16, "Arquivo gerado [ " + arquivo2 + " ]");
        }
 
                
        return xmlRetorno;
	   
	  } catch (TelleviaException de){
        throw de;
      } catch (InterruptedException e){
        throw new RuntimeException(e);
      } 
      catch (Exception e) {
        throw new RuntimeException(e);
      }
	    
	}

  	@Override
	public String getCodAvisoErro() {
		// Null until a cancel or send has parsed a reply.
		return codAvisoErro;
		
	}
	
	@Override
	public String getMsgAvisoErro() {
		// Holds field 3 of the last cancel or send reply, whether or not that call succeeded.
		return msgAvisoErro;
	}

	
}
