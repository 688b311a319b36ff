package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;

/**
 * Modal Ok/Cancel question; the answer goes to the handler with the box's id.
 */
public class QuestionBox extends DialogBox {
	InputBoxHandler handler;

	public QuestionBox(InputBoxHandler handler, int idx, String title, String question) {
		super(false, true);
		this.handler = handler;
		setText(title);
		setWidget(InputBox.layout(question, null, new Button("Ok", new QuestionBoxOkHandler(this, idx)),
				new Button("Cancel", new QuestionBoxCancelHandler(this, idx))));
	}
}
