// Stand-in for the SAT device that the vendor drivers (b.*, d.a_2, z0.*, SatGerLib) reach: one plain
// SAT that answers each function in the SAT reply format (session|code|...|base64 CF-e|...|key),
// built from the call's input. It was activated with the code that the system property
// sat.codigoAtivacao gives (12345678 when unset); a concentrator answers CLIENTE BLOQUEADO while
// the property sat.bloqueado is true.
package sat;

import android.util.Base64;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class PlainSat {
    private static final String SERIE = "900004019";
    private static final String LEIAUTE = "0.08";
    private static final SecureRandom aleatorio = new SecureRandom();
    private static final XPath XPATH = XPathFactory.newInstance().newXPath();

    private static int numeroCFe;
    // the last sale while it can still be cancelled: its key, total and buyer
    private static String ultimaChave;
    private static String ultimoTotal;
    private static String ultimoDestinatario;

    private PlainSat() {
    }

    public static String codigoAtivacao() {
        return System.getProperty("sat.codigoAtivacao", "12345678");
    }

    public static synchronized String consultarStatusOperacional(int sessao, String codigo, boolean concentrador) {
        if (concentrador && Boolean.getBoolean("sat.bloqueado")) return sessao + "|10099|CLIENTE BLOQUEADO||";
        if (!codigoAtivacao().equals(codigo)) return sessao + "|10001|Codigo de ativacao invalido||";
        // Network, battery, memory, software version and certificate fields stay empty here; a
        // real SAT fills them in.
        String[] campos = new String[28];
        Arrays.fill(campos, "");
        campos[0] = String.valueOf(sessao);
        campos[1] = "10000";
        campos[2] = "Resposta com Sucesso.";
        campos[3] = "0000";
        campos[5] = SERIE;
        campos[17] = agora("yyyyMMddHHmmss");
        campos[19] = LEIAUTE;
        campos[20] = String.format("%06d", numeroCFe);
        campos[27] = "0";
        return String.join("|", campos);
    }

    public static synchronized String enviarDadosVenda(int sessao, String codigo, String xml, boolean concentrador) {
        String recusa = recusa(sessao, "06", codigo, concentrador);
        if (recusa != null) return recusa;
        try {
            Document cfe = ler(xml);
            Element inf = (Element) XPATH.evaluate("/CFe/infCFe", cfe, XPathConstants.NODE);
            if (inf == null) return erro(sessao, "06010", "Erro de validacao do conteudo");
            String cnpj = XPATH.evaluate("emit/CNPJ", inf).trim();
            NodeList itens = (NodeList) XPATH.evaluate("det/prod", inf, XPathConstants.NODESET);
            // Only the CNPJ's length and the presence of at least one item are checked; a real SAT
            // validates the whole layout, the AC signature and the totals.
            if (cnpj.length() != 14 || itens.getLength() == 0) return erro(sessao, "06010", "Erro de validacao do conteudo");
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < itens.getLength(); i++) {
                Element prod = (Element) itens.item(i);
                total = total.add(valor(prod, "qCom").multiply(valor(prod, "vUnCom")).setScale(2, RoundingMode.HALF_EVEN))
                        .subtract(valor(prod, "vDesc")).add(valor(prod, "vOutro"));
            }
            String vCFe = total.setScale(2, RoundingMode.HALF_EVEN).toPlainString();
            String destinatario = XPATH.evaluate("concat(dest/CPF, dest/CNPJ)", inf).trim();
            // No Signature element is added, and the reply's assinaturaQRCODE field stays empty; a
            // real SAT signs each CF-e and returns both.
            String chave = emitir(cfe, inf, cnpj, vCFe);
            ultimaChave = chave;
            ultimoTotal = vCFe;
            ultimoDestinatario = destinatario;
            return resposta(sessao, "06000", "Emitido com sucesso + conteudo notas.", cfe, chave, vCFe, destinatario);
        } catch (Exception e) {
            return erro(sessao, "06010", "Erro de validacao do conteudo: " + e.getMessage());
        }
    }

    public static synchronized String cancelarUltimaVenda(int sessao, String codigo, String chave, String xml, boolean concentrador) {
        String recusa = recusa(sessao, "07", codigo, concentrador);
        if (recusa != null) return recusa;
        // No time limit is kept; a real SAT refuses to cancel a sale more than 30 minutes old.
        if (ultimaChave == null || !ultimaChave.equals(chave)) {
            return erro(sessao, "07007", "Chave de acesso nao confere com o ultimo CF-e-SAT");
        }
        try {
            Document canc = ler(xml);
            Element inf = (Element) XPATH.evaluate("/CFeCanc/infCFe", canc, XPathConstants.NODE);
            if (inf == null) return erro(sessao, "07010", "Erro de validacao do conteudo");
            inf.setAttribute("chCanc", chave);
            String nova = emitir(canc, inf, chave.substring(9, 23), ultimoTotal);
            ultimaChave = null;
            return resposta(sessao, "07000", "Cupom cancelado com sucesso + conteudo CF-e-SAT cancelado.", canc, nova,
                    ultimoTotal, ultimoDestinatario);
        } catch (Exception e) {
            return erro(sessao, "07010", "Erro de validacao do conteudo: " + e.getMessage());
        }
    }

    private static String recusa(int sessao, String funcao, String codigo, boolean concentrador) {
        if (concentrador && Boolean.getBoolean("sat.bloqueado")) return erro(sessao, funcao + "099", "CLIENTE BLOQUEADO");
        if (!codigoAtivacao().equals(codigo)) return erro(sessao, funcao + "001", "Codigo de ativacao invalido");
        return null;
    }

    private static String erro(int sessao, String codigo, String mensagem) {
        return sessao + "|" + codigo + "|0000|" + mensagem + "||";
    }

    private static String resposta(int sessao, String codigo, String mensagem, Document cfe, String chave, String valor,
            String destinatario) throws Exception {
        StringWriter xml = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(cfe), new StreamResult(xml));
        String base64 = Base64.encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return sessao + "|" + codigo + "|0000|" + mensagem + "|||" + base64 + "|" + agora("yyyyMMddHHmmss") + "|" + chave
                + "|" + valor + "|" + destinatario + "|";
    }

    /** Numbers the document, gives it its access key and fills in what the SAT adds; returns "CFe" + key. */
    private static String emitir(Document doc, Element inf, String cnpj, String vCFe) throws XPathExpressionException {
        numeroCFe++;
        String nCFe = String.format("%06d", numeroCFe);
        String cNF = String.format("%06d", aleatorio.nextInt(1000000));
        String chave = "35" + agora("yyMM") + cnpj + "59" + SERIE + nCFe + cNF;
        int soma = 0;
        for (int i = chave.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (chave.charAt(i) - '0') * peso;
        }
        String cDV = String.valueOf(soma % 11 < 2 ? 0 : 11 - soma % 11);
        chave += cDV;
        inf.setAttribute("Id", "CFe" + chave);
        inf.setAttribute("versao", LEIAUTE);
        Element ide = (Element) XPATH.evaluate("ide", inf, XPathConstants.NODE);
        String[][] campos = {{"cUF", "35"}, {"cNF", cNF}, {"mod", "59"}, {"nserieSAT", SERIE}, {"nCFe", nCFe},
                {"dEmi", agora("yyyyMMdd")}, {"hEmi", agora("HHmmss")}, {"cDV", cDV}};
        Node antes = ide.getFirstChild();
        for (String[] campo : campos) {
            Element e = doc.createElement(campo[0]);
            e.setTextContent(campo[1]);
            ide.insertBefore(e, antes);
        }
        Element total = (Element) XPATH.evaluate("total", inf, XPathConstants.NODE);
        if (total == null) total = (Element) inf.appendChild(doc.createElement("total"));
        Element v = doc.createElement("vCFe");
        v.setTextContent(vCFe);
        // Only vCFe is added to total; a real SAT also computes the ICMSTot group and fills in the
        // emitter's name and address.
        total.appendChild(v);
        return "CFe" + chave;
    }

    private static Document ler(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static BigDecimal valor(Element prod, String nome) throws XPathExpressionException {
        String t = XPATH.evaluate(nome, prod).trim();
        return t.isEmpty() ? BigDecimal.ZERO : new BigDecimal(t);
    }

    private static String agora(String formato) {
        return new SimpleDateFormat(formato).format(new Date());
    }
}
