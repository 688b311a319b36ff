package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Window;
import org.wisepersist.gwt.uploader.client.events.FileQueueErrorEvent;
import org.wisepersist.gwt.uploader.client.events.FileQueueErrorHandler;

/**
 * Tells the user why a file could not be queued (empty file, size or queue limit).
 */
final class QueueErrorHandler implements FileQueueErrorHandler {
	QueueErrorHandler(AjaxFileUpload upload) {
	}

	@Override
	public boolean onFileQueueError(FileQueueErrorEvent event) {
		Window.alert("Unable to upload " + event.getFile().getName() + ": " + event.getMessage());
		return true;
	}
}
