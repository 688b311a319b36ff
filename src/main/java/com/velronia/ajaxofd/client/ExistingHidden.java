/*
 * Wraps a hidden input already in the page as a Hidden widget so its value can be read.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Hidden;

public class ExistingHidden extends Hidden {
	public ExistingHidden(Element e) {super(e);}

	public void setExistingElement(Element e) {
		setElement(e);
	}
}
