/*
 * Ok click handler for the public link dialog: it reports every field to the dialog's handler,
 * with the upload flag fixed at construction. It then saves the recipient fields and subject in
 * the dialog's statics to prefill the next dialog, and hides it.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class PublicLinkOkHandler implements ClickHandler {
	private PublicLinkDialog dialog;
	private final boolean uploading;

	PublicLinkOkHandler(PublicLinkDialog dialog, boolean uploading) {
		this.dialog = dialog;
		this.uploading = uploading;
	}

	public final void onClick(ClickEvent clickevent) {

		// A null or empty email, and below it the name, is set to the empty string before it is
		// passed on and saved.
		if (dialog.endUserEmailBox.getText()==null || dialog.endUserEmailBox.getText().length()==0) {
			dialog.endUserEmailBox.setText("");
		}
		if (dialog.endUserNameBox.getText()==null || dialog.endUserNameBox.getText().length()==0) {
			dialog.endUserNameBox.setText("");
		}
		
		
		// The expiry value is parsed as days, so 1 Week gives 7 and Never gives -1; the link-type
		// flag is true only for index 0, Internet.
		dialog.handler.publicLinkDialogClosed(uploading, 
				// From list of days, pick the one selected and use it as value in integer 
				Integer.parseInt(dialog.expiryList.getValue(dialog.expiryList.getSelectedIndex())), 
				// NOTE: 0 => Internet, and 1 => Local 
				dialog.linkTypeList.getSelectedIndex()==0, 
				dialog.endUserNameBox.getText(), dialog.endUserEmailBox.getText(), dialog.ccEmailBox.getText(), dialog.subjectBox.getText(), dialog.commentArea.getText(), dialog.passwordBox.getText(), dialog.notifyCheck.getValue());
		// Saved only after the handler call returns, so an exception thrown there leaves the
		// statics unchanged.
		PublicLinkDialog.vEndUserEmail = dialog.endUserEmailBox.getText();
		PublicLinkDialog.vEndUserName = dialog.endUserNameBox.getText();
		PublicLinkDialog.vCCEmail = dialog.ccEmailBox.getText();
		PublicLinkDialog.vSubject = dialog.subjectBox.getText();
		dialog.hide();
	}

}
