package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Modal box asking for one line of text; Ok and Enter hand it to the handler with the box's id.
 */
public class InputBox extends DialogBox {
	InputBoxHandler handler;
	TextBox textBox = new TextBox();

	public InputBox(InputBoxHandler handler, int idx, String title, String text, String initialText) {
		super(false, true);
		this.handler = handler;
		if (initialText != null)
			textBox.setText(initialText);
		textBox.setStyleName("ibQuestionText");
		textBox.addKeyUpHandler(new InputBoxKeyHandler(this, idx));
		setText(title);
		setWidget(layout(text, textBox, new Button("Ok", new InputBoxOkHandler(this, idx)),
				new Button("Cancel", new InputBoxCancelHandler(this, idx))));
	}

	/** The Ok action of the Ok button and the Enter key. */
	static void submit(InputBox box, int idx) {
		box.handler.inputBoxOkClicked(idx, box.textBox.getText());
		box.hide();
	}

	public void showAndFocus() {
		center();
		textBox.setFocus(true);
	}

	/** Text on top, then the optional field, then the buttons: the dialogs' common layout. */
	static VerticalPanel layout(String html, com.google.gwt.user.client.ui.Widget field, Button... buttons) {
		VerticalPanel vp = new VerticalPanel();
		vp.setStyleName("ibCenterGrid");
		HTML text = new HTML(html);
		text.setStyleName("ibQuestionLabel");
		vp.add(text);
		if (field != null)
			vp.add(field);
		FlowPanel fp = new FlowPanel();
		for (Button b : buttons) {
			b.setStyleName("dialogButton");
			fp.add(b);
		}
		vp.add(fp);
		return vp;
	}
}
