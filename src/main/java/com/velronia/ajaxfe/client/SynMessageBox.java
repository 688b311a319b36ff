package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;

/**
 * Modal message with a Close button; the message may hold HTML.
 */
public class SynMessageBox extends DialogBox {
	public SynMessageBox(String title, String message) {
		super(false, true);
		setText(title);
		setWidget(InputBox.layout(message, null, new Button("Close", new SynMessageBoxCloseHandler(this))));
	}
}
