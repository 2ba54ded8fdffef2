/*
 * Runs ParseNFCe_2_SAT.parseNFCe2Sat on an NFC-e file from examples/sat and on an inline Simples
 * Nacional NFC-e. Each result is checked by substring against the CFe sale layout. setUp loads the
 * SAT settings before every conversion, because the output draws on them.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An NFC-e into the SAT's sale layout. */
@RunWith(RobolectricTestRunner.class)
public class ParseNFCe_2_SATTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SatExemplo.configurar(context);
        // The output's versaoDadosEnt attribute comes from this setting, 0.07 here.
        Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", "0.07", 2, context);
    }

    /**
     * Fragments are checked only for presence, not for order, and the whole output goes into the
     * failure message to show what came out.
     */
    private static void contem(String xml, String... partes) {
        for (String parte : partes) assertTrue(parte + " em " + xml, xml.contains(parte));
    }

    @Test
    public void nfceDeDoisItens() throws Exception {
        // A relative path, resolved against the working directory the tests run in.
        String nfce = new String(Files.readAllBytes(Paths.get("examples/sat/nfce.xml")), "UTF-8");
        // Quantities come out with four decimals and prices with two. Item 2's base of 16.00
        // matches 0.5000 × 32.90 = 16.45, less the 0.45 discount. The total element is left empty,
        // and the two payments of 20.00 and 5.00 are kept in order.
        contem(ParseNFCe_2_SAT.parseNFCe2Sat(nfce, context),
                "<CFe><infCFe versaoDadosEnt=\"0.07\"><ide><CNPJ>22222222000191</CNPJ><signAC>SGR-SAT EXEMPLO</signAC>"
                        + "<numeroCaixa>001</numeroCaixa></ide><emit><CNPJ>11111111000191</CNPJ><IE>111111111111</IE>"
                        + "<indRatISSQN>N</indRatISSQN></emit><dest><CPF>12345678909</CPF></dest>",
                "<det nItem=\"1\"><prod><cProd>001</cProd><xProd>AGUA</xProd><NCM>22011000</NCM><CFOP>5102</CFOP>"
                        + "<uCom>UN</uCom><qCom>2.0000</qCom><vUnCom>4.50</vUnCom><indRegra>A</indRegra></prod>"
                        + "<imposto><ICMS><ICMS40><Orig>0</Orig><CST>40</CST></ICMS40></ICMS><PIS><PISNT><CST>07</CST></PISNT>"
                        + "</PIS><COFINS><COFINSNT><CST>07</CST></COFINSNT></COFINS></imposto></det>",
                "<cEAN>7891234567895</cEAN>",
                "<qCom>0.5000</qCom><vUnCom>32.90</vUnCom><indRegra>A</indRegra><vDesc>0.45</vDesc></prod>"
                        + "<imposto><ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS>"
                        + "<PIS><PISAliq><CST>01</CST><vBC>16.00</vBC><pPIS>0.0165</pPIS></PISAliq></PIS>"
                        + "<COFINS><COFINSAliq><CST>01</CST><vBC>16.00</vBC><pCOFINS>0.0760</pCOFINS></COFINSAliq></COFINS>",
                "<total/><pgto><MP><cMP>01</cMP><vMP>20.00</vMP></MP><MP><cMP>04</cMP><vMP>5.00</vMP></MP></pgto>"
                        + "<infAdic><infCpl>Obrigado</infCpl></infAdic></infCFe></CFe>");
    }

    @Test
    public void simplesNacional() {
        String nfce = "<NFe><infNFe><emit><CNPJ>1</CNPJ></emit><det nItem=\"1\"><prod><cProd>1</cProd><qCom>1</qCom>"
                + "<vUnCom>1.2346</vUnCom></prod><imposto><ICMS><ICMSSN900><orig>2</orig><CSOSN>900</CSOSN><pICMS>7.00</pICMS>"
                + "</ICMSSN900></ICMS><PIS><PISOutr><CST>49</CST><vBC>0</vBC></PISOutr></PIS><COFINS><COFINSOutr><CST>49</CST>"
                + "</COFINSOutr></COFINS></imposto></det></infNFe></NFe>";
        // The unit price 1.2346 comes out as 1.235 and lower-case orig becomes Orig. PISOutr and
        // COFINSOutr become PISSN and COFINSSN with only the CST, so vBC is dropped.
        contem(ParseNFCe_2_SAT.parseNFCe2Sat(nfce, context), "<vUnCom>1.235</vUnCom>",
                "<ICMS><ICMSSN900><Orig>2</Orig><CSOSN>900</CSOSN><pICMS>7.00</pICMS></ICMSSN900></ICMS>"
                        + "<PIS><PISSN><CST>49</CST></PISSN></PIS><COFINS><COFINSSN><CST>49</CST></COFINSSN></COFINS>");
    }

    @Test
    public void xmlSemNFCeERecusado() {
        // A root with no NFC-e in it is rejected rather than passed through.
        assertThrows(IllegalArgumentException.class, () -> ParseNFCe_2_SAT.parseNFCe2Sat("<CFe/>", context));
    }
}
