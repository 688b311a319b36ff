package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FormPanel;

/**
 * Hide the status window and transfer the control to the success URL.
 * <p>
 * <u>References</u><br>
 * AjaxFileUpload
 * 
 * 
 */
final class UploadSubmitCompleteHandler implements
		FormPanel.SubmitCompleteHandler {
	private AjaxFileUpload upload;

	/**
	 * This runs after the form's POST returns. It hides the status window, then opens the success
	 * URL in the parent frame only when that URL is non-null and non-empty.
	 */
	UploadSubmitCompleteHandler(final AjaxFileUpload upload) {
		this.upload = upload;
	}

	/**
	 * Hide status window once the file has been uploaded
	 */
	@Override
	public final void onSubmitComplete(final FormPanel.SubmitCompleteEvent event) {
		// Once the uploading is complete, hide and prepare to show success.
		upload.statusWindow.hide();

		// Redirect the web browser only if the successURL has a length
		if (upload.config.getSuccessUrl() != null
				&& upload.config.getSuccessUrl().length() > 0)
			Window.open(upload.config.getSuccessUrl(), "_parent", "");
	}

}
