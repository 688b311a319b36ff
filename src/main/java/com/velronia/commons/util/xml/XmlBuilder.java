package com.velronia.commons.util.xml;

import static com.velronia.commons.ant.CommonUtils.escape;

import java.io.IOException;

/**
 * Builds a flat XML document: a root element holding one text element per added value, e.g.
 * &lt;Root&gt;&lt;Name&gt;value&lt;/Name&gt;&lt;/Root&gt;.
 */
public class XmlBuilder {

	private final String root;
	private final StringBuilder body = new StringBuilder();

	public XmlBuilder(String root) {
		this.root = root;
	}

	/** Adds &lt;name&gt;value&lt;/name&gt;, the value escaped; null is written as empty. */
	public void addElement(String name, String value) {
		body.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	public String toXml() throws IOException {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + body + "</" + root + ">";
	}
}
