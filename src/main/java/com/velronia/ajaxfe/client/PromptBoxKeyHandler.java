/*
 * On key-up of Enter, passes the PromptBox's current text, answerFlag and promptId to its handler,
 * then hides the box. Other keys do nothing.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;

final class PromptBoxKeyHandler implements KeyUpHandler {
	private PromptBox box;

	PromptBoxKeyHandler(PromptBox box) {
		this.box = box;
	}

	/**
	 * Enter does the same as PromptBoxOkHandler. Keep the two in step.
	 */
	public final void onKeyUp(KeyUpEvent keyEvent) {
		if (keyEvent.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
			box.handler.handlerAnswerAfterPrompt(box.inputBox.getText(), box.answerFlag, box.promptId);
			// Hiding comes after the handler call, so the box is still shown while the handler
			// runs.
			box.hide();
		}
	}

}
