/*
 * Reads the NFC-e XML into a DOM, finds its infNFe and builds a new CFe document element by
 * element, so the order of the novo calls is the order of the output. Values are looked up by tag
 * name anywhere below the element passed, and the first match in document order wins. Each det is
 * converted by item, icms and pisCofins, payments come from every tPag, and the result is
 * serialized without an XML declaration. Malformed input and missing required parts end in
 * IllegalArgumentException.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Turns an NFC-e (NFe, alone or in nfeProc) into the SAT's sale layout (CFe), in the layout version
 * stored in CONFIGURACAO\VersaoDadosEnt. The software house's CNPJ and signature and the till number
 * come from CONFIGURACAO\CNPJSoftwareHouse, signAC and numeroCaixa.
 */
public class ParseNFCe_2_SAT {

	public static String parseNFCe2Sat(String xmlNFCe, Context context) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// primeiro searches all descendants, so infNFe is found whether the root is NFe or
			// nfeProc.
			Element infNFe = primeiro(builder.parse(new InputSource(new StringReader(xmlNFCe))).getDocumentElement(), "infNFe");
			if (infNFe == null) {
				throw new IllegalArgumentException("NFC-e sem infNFe");
			}
			Document sat = builder.newDocument();
			Element inf = novo(sat.appendChild(sat.createElement("CFe")), "infCFe");
			// A setting that was never stored yields an empty attribute here rather than an error.
			inf.setAttribute("versaoDadosEnt", Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context));

			Element ide = novo(inf, "ide");
			novo(ide, "CNPJ").setTextContent(Utils.pesquisarValor("CONFIGURACAO\\CNPJSoftwareHouse", 2, context));
			novo(ide, "signAC").setTextContent(Utils.pesquisarValor("CONFIGURACAO\\signAC", 2, context));
			novo(ide, "numeroCaixa").setTextContent(Utils.pesquisarValor("CONFIGURACAO\\numeroCaixa", 2, context));

			Element emitNFe = primeiro(infNFe, "emit");
			Element emit = novo(inf, "emit");
			// Only the emitter's tax identifiers are kept, and indRatISSQN is always N.
			copiar(emitNFe, emit, "CNPJ", "IE", "IM");
			novo(emit, "indRatISSQN").setTextContent("N");

			// dest is always written, and stays empty when the NFC-e names no recipient.
			Element dest = novo(inf, "dest");
			Element destNFe = primeiro(infNFe, "dest");
			if (destNFe != null) {
				copiar(destNFe, dest, "CNPJ", "CPF", "xNome");
			}

			// Items keep their NFC-e nItem and their order.
			NodeList dets = infNFe.getElementsByTagName("det");
			for (int i = 0; i < dets.getLength(); i++) {
				Element detNFe = (Element) dets.item(i);
				Element det = novo(inf, "det");
				det.setAttribute("nItem", detNFe.getAttribute("nItem"));
				item(primeiro(detNFe, "prod"), novo(det, "prod"));
				Element impostoNFe = primeiro(detNFe, "imposto");
				Element imposto = novo(det, "imposto");
				icms(grupo(impostoNFe, "ICMS"), novo(imposto, "ICMS"));
				pisCofins(grupo(impostoNFe, "PIS"), novo(imposto, "PIS"), "PIS");
				pisCofins(grupo(impostoNFe, "COFINS"), novo(imposto, "COFINS"), "COFINS");
			}

			// total goes out with no content; only its place between the items and pgto is set
			// here.
			novo(inf, "total");
			Element pgto = novo(inf, "pgto");
			NodeList tPags = infNFe.getElementsByTagName("tPag");
			for (int i = 0; i < tPags.getLength(); i++) {
				Element mp = novo(pgto, "MP");
				// One MP per tPag, with the amount taken from the vPag under the same parent.
				novo(mp, "cMP").setTextContent(tPags.item(i).getTextContent().trim());
				novo(mp, "vMP").setTextContent(texto((Element) tPags.item(i).getParentNode(), "vPag"));
			}

			String infCpl = texto(infNFe, "infCpl");
			if (!infCpl.isEmpty()) {
				novo(novo(inf, "infAdic"), "infCpl").setTextContent(infCpl);
			}

			StringWriter saida = new StringWriter();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(sat), new StreamResult(saida));
			return saida.toString();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("NFC-e ilegivel: " + e.getMessage(), e);
		}
	}

	/** The product as the SAT takes it: quantity with 4 decimals, unit price with 2 or 3. */
	private static void item(Element prodNFe, Element prod) {
		copiar(prodNFe, prod, "cProd");
		String cEAN = texto(prodNFe, "cEAN");
		// A cEAN holding any non-digit, or absent, is left out.
		if (cEAN.matches("\\d+")) {
			novo(prod, "cEAN").setTextContent(cEAN);
		}
		copiar(prodNFe, prod, "xProd", "NCM", "CFOP", "uCom");
		// Quantity is fixed to four places: "1.5" gives "1.5000", and "2.12345" gives "2.1234" by
		// half-even rounding.
		novo(prod, "qCom").setTextContent(new BigDecimal(texto(prodNFe, "qCom")).setScale(4, RoundingMode.HALF_EVEN).toPlainString());
		BigDecimal vUnCom = new BigDecimal(texto(prodNFe, "vUnCom")).stripTrailingZeros();
		// The scale after stripping zeros is clamped to 2..3: "10.50" gives 10.50, "1.2345" gives
		// 1.234, and "100", which has scale -2 once stripped, gives 100.00.
		int casas = Math.max(2, Math.min(3, vUnCom.scale()));
		novo(prod, "vUnCom").setTextContent(vUnCom.setScale(casas, RoundingMode.HALF_EVEN).toPlainString());
		novo(prod, "indRegra").setTextContent("A");
		// Discount and other charges appear only when the NFC-e has them.
		copiar(prodNFe, prod, "vDesc", "vOutro");
	}

	/** CST 00, 20 and 90 are taxed (ICMS00), the others not (ICMS40); CSOSN 900 is ICMSSN900. */
	private static void icms(Element origem, Element icms) {
		String cst = texto(origem, "CST");
		String csosn = texto(origem, "CSOSN");
		boolean aliquota;
		Element grupo;
		// A CSOSN takes precedence over any CST, and every CSOSN other than 900 goes to ICMSSN102.
		if (!csosn.isEmpty()) {
			aliquota = csosn.equals("900");
			grupo = novo(icms, aliquota ? "ICMSSN900" : "ICMSSN102");
		} else {
			aliquota = cst.equals("00") || cst.equals("20") || cst.equals("90");
			grupo = novo(icms, aliquota ? "ICMS00" : "ICMS40");
		}
		// The NFC-e's lower-case orig is written as Orig.
		novo(grupo, "Orig").setTextContent(texto(origem, "orig"));
		if (!csosn.isEmpty()) {
			novo(grupo, "CSOSN").setTextContent(csosn);
		} else {
			novo(grupo, "CST").setTextContent(cst);
		}
		// The rate is copied only for taxed groups, and only when the NFC-e has one.
		if (aliquota) {
			copiar(origem, grupo, "pICMS");
		}
	}

	/**
	 * Keeps the NFC-e's group (Aliq, Qtde, NT, Outr) with its base and rate; CST 49 is the Simples
	 * group (SN). The SAT takes the rate as a fraction: 1.65 percent is 0.0165.
	 */
	private static void pisCofins(Element origem, Element tributo, String nome) {
		String cst = texto(origem, "CST");
		// Other groups keep the NFC-e tag, so PISAliq stays PISAliq; only CST 49 is renamed, to
		// PISSN or COFINSSN, and it holds just its CST.
		Element grupo = novo(tributo, cst.equals("49") ? nome + "SN" : origem.getTagName());
		novo(grupo, "CST").setTextContent(cst);
		if (cst.equals("49")) {
			return;
		}
		copiar(origem, grupo, "vBC");
		String aliquota = texto(origem, "p" + nome);
		if (!aliquota.isEmpty()) {
			// "1.6500" moves to 0.016500 and is set to four places, giving 0.0165.
			novo(grupo, "p" + nome).setTextContent(new BigDecimal(aliquota).movePointLeft(2).setScale(4, RoundingMode.HALF_EVEN).toPlainString());
		}
		// The quantity-based base and rate are copied unchanged when present.
		copiar(origem, grupo, "qBCProd", "vAliqProd");
	}

	/** The first element inside the tax's element (its group, such as ICMSSN102). */
	private static Element grupo(Element imposto, String nome) {
		// Text and whitespace nodes are skipped, so the first child element counts as the group.
		for (Node n = primeiro(imposto, nome).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Imposto " + nome + " sem grupo");
	}

	private static Element novo(Node pai, String nome) {
		// Each element is created in the parent's own document and appended last, so siblings
		// appear in call order.
		return (Element) pai.appendChild(pai.getOwnerDocument().createElement(nome));
	}

	/** Copies each named element that the source holds, in the order given. */
	private static void copiar(Element de, Element para, String... nomes) {
		for (String nome : nomes) {
			String valor = texto(de, nome);
			// A missing or blank source element produces no output element at all.
			if (!valor.isEmpty()) {
				novo(para, nome).setTextContent(valor);
			}
		}
	}

	private static Element primeiro(Element pai, String nome) {
		NodeList nos = pai.getElementsByTagName(nome);
		return nos.getLength() == 0 ? null : (Element) nos.item(0);
	}

	private static String texto(Element pai, String nome) {
		Element e = primeiro(pai, nome);
		// An absent element reads as empty text, and text is trimmed, so a blank element counts as
		// absent everywhere above.
		return e == null ? "" : e.getTextContent().trim();
	}
}
