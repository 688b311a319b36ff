package com.velronia.ajaxfu.client;

import java.util.ArrayList;

import com.google.gwt.user.client.ui.TextArea;
import org.wisepersist.gwt.uploader.client.events.UploadStartEvent;
import org.wisepersist.gwt.uploader.client.events.UploadStartHandler;

/**
 * Before each queued file is posted, sends the user's comment for that file to the server.
 */
final class StartUploadHandler implements UploadStartHandler {
	private AjaxFileUpload upload;
	private final TextArea commentArea;

	StartUploadHandler(AjaxFileUpload upload, TextArea commentArea) {
		this.upload = upload;
		this.commentArea = commentArea;
	}

	@Override
	public boolean onUploadStart(UploadStartEvent event) {
		ArrayList<String> names = new ArrayList<String>();
		names.add(event.getFile().getName());
		upload.sendFileComments(names, commentArea.getText(), false);
		return true;
	}
}
