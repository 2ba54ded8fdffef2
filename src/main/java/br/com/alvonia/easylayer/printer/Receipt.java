/*
 * Parses the CF-e text once into a DOM and answers lookups by tag name. element and text find the
 * first match anywhere beneath a node, key pulls the digits out of infCFe's Id, and items lists
 * every det. Lookups on absent parts return null or an empty string rather than throwing, so a
 * receipt whose XML lacks sections still fills with blanks.
 */
package br.com.alvonia.easylayer.printer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** A SAT receipt: the CF-e XML of a sale, as the SAT hands it back, that printXml draws. */
public class Receipt {
    private final Element cfe;

    /** Text that is not XML throws IllegalArgumentException. */
    public Receipt(String xml) {
        try {
            // The factory is not namespace-aware by default, so tag names match as written, prefix
            // included.
            cfe = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            // Any parse failure, including empty text, becomes an unchecked
            // IllegalArgumentException carrying the parser's message.
            throw new IllegalArgumentException("CF-e inválido: " + e.getMessage(), e);
        }
    }

    /** The first element named tag inside within (the whole CF-e when null), or null. */
    Element element(Element within, String tag) {
        // getElementsByTagName searches all descendants in document order, so a deeper nested tag
        // still matches and the first one found wins.
        NodeList found = (within == null ? cfe : within).getElementsByTagName(tag);
        return found.getLength() == 0 ? null : (Element) found.item(0);
    }

    /** The text of the first element named tag inside within, or "" when there is none. */
    String text(Element within, String tag) {
        // A null within gives "" instead of searching the whole CF-e, so a missing parent section
        // leaves every field under it blank.
        Element found = within == null ? null : element(within, tag);
        return found == null ? "" : found.getTextContent().trim();
    }

    /** The 44-digit access key, from infCFe's Id. */
    String key() {
        Element info = element(null, "infCFe");
        // Every non-digit is removed; a missing Id attribute also gives "", since getAttribute
        // returns empty text for it.
        return info == null ? "" : info.getAttribute("Id").replaceAll("\\D", "");
    }

    /** The sale's items (det), in order. */
    List<Element> items() {
        NodeList found = cfe.getElementsByTagName("det");
        List<Element> items = new ArrayList<>();
        for (int i = 0; i < found.getLength(); i++) items.add((Element) found.item(i));
        return items;
    }
}
