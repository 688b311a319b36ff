package com.velronia.commons.util.xml;

/**
 * Reads values out of an XML text given at construction; a text that is not XML gives no values.
 */
public class XmlReader extends XmlConfigReader {

	public XmlReader(String xml) {
		readConfig(xml);
	}

	/** The text of the first element named tag, or null. */
	public String getValue(String tag) {
		return getEmbeddedNodeValue(tag);
	}
}
