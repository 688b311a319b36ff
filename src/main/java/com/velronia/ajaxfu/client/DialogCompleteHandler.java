package com.velronia.ajaxfu.client;

import org.wisepersist.gwt.uploader.client.events.FileDialogCompleteEvent;
import org.wisepersist.gwt.uploader.client.events.FileDialogCompleteHandler;

/**
 * Starts uploading once files were chosen or dropped, unless an upload is already running.
 */
final class DialogCompleteHandler implements FileDialogCompleteHandler {
	private AjaxFileUpload upload;

	DialogCompleteHandler(AjaxFileUpload upload) {
		this.upload = upload;
	}

	@Override
	public boolean onFileDialogComplete(FileDialogCompleteEvent event) {
		if (event.getTotalFilesInQueue() > 0 && upload.uploader.getStats().getUploadsInProgress() <= 0)
			upload.uploader.startUpload();
		return true;
	}
}
