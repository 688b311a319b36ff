package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;

/**
 * Stops a submit without a chosen file; otherwise shows the status window that polls the upload.
 */
final class FileSubmitHandler implements FormPanel.SubmitHandler {
	private AjaxFileUpload upload;
	private final FileUpload fileUpload;

	FileSubmitHandler(AjaxFileUpload upload, FileUpload fileUpload) {
		this.upload = upload;
		this.fileUpload = fileUpload;
	}

	@Override
	public final void onSubmit(FormPanel.SubmitEvent event) {
		String name = fileUpload.getFilename();
		if (name == null || name.length() == 0) {
			Window.alert("Please select a file to upload.");
			event.cancel();
		} else
			upload.displayUploadStatusWindow();
	}
}
