/*
 * Ok click handler for a QuestionBox: it calls inputBoxOkClicked with its item index and always an
 * empty answer string, then hides the box.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class QuestionBoxOkHandler implements ClickHandler {
	private QuestionBox box;
	private final int itemIndex;

	QuestionBoxOkHandler(QuestionBox box, int i) {
		this.box = box;
		this.itemIndex = i;
	}

	public final void onClick(ClickEvent clickevent) {
		box.handler.inputBoxOkClicked(itemIndex, "");
		box.hide();
	}
}
