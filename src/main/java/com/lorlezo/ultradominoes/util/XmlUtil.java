/*
 * Parses an XML string into a DOM and reads values from named direct children. A missing child
 * reads as "", and getBoolean and getInt then return false and 0.
 */
package com.lorlezo.ultradominoes.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlUtil {
	public static Document parse(String xml) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// If the parser rejects either feature, the error is ignored and parsing goes on with the
		// parser's defaults.
		try {
			// Do not resolve external entities where the parser supports turning them off
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public static boolean getBoolean(String nodeName, Element parentElement) {
		String string = getChildText(nodeName, parentElement);
		try {
			// parseBoolean does not throw; only "true", in any case, gives true, so "yes" or ""
			// gives false.
			return Boolean.parseBoolean(string);
		} catch (Exception e) {
		}
		return false;
	}
	
	public static int getInt(String nodeName, Element parentElement) {
		String string = getChildText(nodeName, parentElement);
		try {
			// "12" gives 12. An empty string, " 12" or an out-of-range value throws
			// NumberFormatException and falls through to 0.
			return Integer.parseInt(string);
		} catch (Exception e) {
		}
		return 0;
	}
	
	public static String getChildText(String nodeName, Element element) {
		NodeList children = element.getChildNodes();
		if (children.getLength() == 0) {
			return "";
		}
		String s = null;
		// Only direct children are searched and the first matching name wins; deeper elements with
		// the same name are ignored.
		for (int a = 0; a < children.getLength(); a++) {
			if (children.item(a).getNodeName().equals(nodeName)) {
				s = ((Element)children.item(a)).getTextContent();
				break;
			}
		}
		return (s != null) ? s : "";
	}
}
