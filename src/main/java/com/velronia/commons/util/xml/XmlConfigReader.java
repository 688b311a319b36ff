package com.velronia.commons.util.xml;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the classes that read an XML file or text into {@link #document} and look values up in it.
 */
public class XmlConfigReader {

	protected Document document;

	/** Parses the file; false (logged) when it cannot be read or is not XML. */
	public boolean readConfigFile(File file) {
		try {
			return readConfig(GeneralUtil.readFile(file));
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to read " + file.getAbsolutePath() + ". " + e.getMessage());
			return false;
		}
	}

	public boolean readConfigFile(String fileName) {
		return readConfigFile(new File(fileName));
	}

	/** Parses XML text; false (logged) when it is not XML. */
	public boolean readConfig(String xml) {
		try {
			return readConfig(GeneralUtil.parseXml(xml));
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.ERROR, this, e.getMessage());
			return false;
		}
	}

	public boolean readConfig(Document doc) {
		document = doc;
		return doc != null && doc.getDocumentElement() != null;
	}

	/** The text of the first element named tag anywhere in the document, or null. */
	public String getEmbeddedNodeValue(String tag) {
		return getEmbeddedNodeValue(tag, null);
	}

	public String getEmbeddedNodeValue(String tag, String defaultValue) {
		if (document == null) {
			return defaultValue;
		}
		NodeList list = document.getElementsByTagName(tag);
		return list.getLength() == 0 ? defaultValue : getEmbeddedNodeValue(list.item(0));
	}

	/** The text inside the node (text and CDATA of all its descendants). */
	public String getEmbeddedNodeValue(Node node) {
		return node == null ? null : node.getTextContent();
	}

	/** The text of the first child element of node named tag, or null. */
	public String getEmbeddedNodeValue(Node node, String tag) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag)) {
				return getEmbeddedNodeValue(n);
			}
		}
		return null;
	}

	/**
	 * The first element named name at most depth levels below the root element (the root is
	 * level 0), searched depth first; null when there is none.
	 */
	public Node goDeepAndGetElementNode(String name, int depth) {
		return document == null ? null : find(document.getDocumentElement(), name, depth);
	}

	private static Node find(Node node, String name, int depth) {
		if (node.getNodeName().equals(name)) {
			return node;
		}
		if (depth <= 0) {
			return null;
		}
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Node found = find(n, name, depth - 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
