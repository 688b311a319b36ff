/*
 * Cancel click handler for a PromptBox: it only hides the box, so the prompt handler receives no
 * answer.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class PromptBoxCancelHandler implements ClickHandler {
	private PromptBox box;

	PromptBoxCancelHandler(PromptBox box) {
		this.box = box;
	}

	public final void onClick(ClickEvent clickevent) {
		box.hide();
	}
}
