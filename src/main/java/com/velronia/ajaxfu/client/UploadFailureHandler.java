package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Window;
import org.wisepersist.gwt.uploader.client.events.UploadErrorEvent;
import org.wisepersist.gwt.uploader.client.events.UploadErrorHandler;

/**
 * Reports a failed file; the uploader then completes it and CompleteUploadHandler goes on with
 * the queue.
 */
final class UploadFailureHandler implements UploadErrorHandler {
	UploadFailureHandler(AjaxFileUpload upload) {
	}

	@Override
	public boolean onUploadError(UploadErrorEvent event) {
		Window.alert("Upload of " + event.getFile().getName() + " failed: " + event.getMessage());
		return true;
	}
}
