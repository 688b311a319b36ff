/*
 * Ok click handler for a PromptBox: it hands the typed text, answer flag and prompt id to the
 * box's handler, then hides the box.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class PromptBoxOkHandler implements ClickHandler {
	private PromptBox box;

	PromptBoxOkHandler(PromptBox box) {
		this.box = box;
	}

	public final void onClick(ClickEvent clickevent) {
		box.handler.handlerAnswerAfterPrompt(box.inputBox.getText(), box.answerFlag, box.promptId);
		box.hide();
	}
}
