/*
 * Close click handler for a SynMessageBox; it only hides the box and reports nothing to any
 * handler.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class SynMessageBoxCloseHandler implements ClickHandler {
	private SynMessageBox box;

	SynMessageBoxCloseHandler(SynMessageBox box) {
		this.box = box;
	}

	public final void onClick(ClickEvent clickevent) {
		box.hide();
	}
}
