/*
 * Cancel click handler for a QuestionBox: it reports its item index through the same
 * inputBoxCancelClicked call that InputBox uses, then hides the box.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class QuestionBoxCancelHandler implements ClickHandler {
	private QuestionBox box;
	private final int itemIndex;

	QuestionBoxCancelHandler(QuestionBox box, int i) {
		this.box = box;
		this.itemIndex = i;
	}

	public final void onClick(ClickEvent clickevent) {
		box.handler.inputBoxCancelClicked(itemIndex);
		box.hide();
	}
}
