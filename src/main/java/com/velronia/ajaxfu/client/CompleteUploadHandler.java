package com.velronia.ajaxfu.client;

import org.wisepersist.gwt.uploader.client.events.UploadCompleteEvent;
import org.wisepersist.gwt.uploader.client.events.UploadCompleteHandler;

/**
 * Starts the next queued file; after the last one says in the landing area how many files were uploaded.
 */
final class CompleteUploadHandler implements UploadCompleteHandler {
	private AjaxFileUpload upload;

	CompleteUploadHandler(AjaxFileUpload upload) {
		this.upload = upload;
	}

	@Override
	public boolean onUploadComplete(UploadCompleteEvent event) {
		if (upload.uploader.getStats().getFilesQueued() > 0)
			upload.uploader.startUpload();
		else
			upload.landingLabel.setText(upload.uploader.getStats().getSuccessfulUploads() + " file(s) uploaded.");
		return true;
	}
}
