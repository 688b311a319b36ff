/*
 * Modal dialog that asks for one line of text, which can be masked as a password. The Ok and
 * Cancel handlers read the box's package-private fields: Ok passes the typed text with the answer
 * flag and prompt id to the handler, and Cancel only hides the box. assignFocus puts the caret in
 * the input box.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

// Ask for an input from the user
public class PromptBox extends DialogBox {
	/**
	 * Receives the answer from the Ok handler.
	 */
	PromptBoxHandler handler; 
	boolean answerFlag;  
	private DockPanel layoutPanel;
	int promptId;
	TextBox inputBox;
	
	
	// flag and promptId are passed back unchanged to the handler together with the answer
	public PromptBox (PromptBoxHandler handler, final boolean flag, final int promptId, String title, String text, String initialText, boolean password) {

		// Not auto-hiding and modal, so a click outside neither closes the box nor reaches other
		// widgets.
		super ( false, true);

		this.promptId = promptId;
		answerFlag = flag;
		this.handler = handler;
		layoutPanel = new DockPanel();
		HTML html = new HTML (text);

		Button okButton = new Button ("Ok");
		Button cancel = new Button ("Cancel");

		okButton.addClickHandler (new PromptBoxOkHandler(this));
		cancel.addClickHandler (new PromptBoxCancelHandler(this));
		// A PasswordTextBox masks the typed text; both kinds are held in the same TextBox field,
		// which the Ok handler reads.
		if (password)
			inputBox = new PasswordTextBox ();
		else
			inputBox = new TextBox ();
		if (initialText!=null)
			inputBox.setText(initialText);
		
		inputBox.addKeyUpHandler(new PromptBoxKeyHandler(this));
		VerticalPanel vp = new VerticalPanel ();
		vp.setStyleName("ibCenterGrid");

		html.setStyleName("ibQuestionLabel");
		inputBox.setStyleName("ibQuestionText");
		okButton.setStyleName("dialogButton");
		cancel.setStyleName("dialogButton");

		vp.add (html);
		vp.add (inputBox);

		FlowPanel fp = new FlowPanel ();
		fp.add (okButton);
		fp.add (cancel);

		
		layoutPanel.add (vp, DockPanel.NORTH);
		layoutPanel.add (fp, DockPanel.SOUTH);

		setText (title);
		this.setWidget (layoutPanel);
	}

	public void assignFocus() {
		inputBox.setFocus(true);
	}

}
