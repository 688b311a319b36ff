package com.velronia.ajaxfu.client;

import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;

import org.wisepersist.gwt.uploader.client.Uploader;

/**
 * Called when the user drops the file into the drop area. Get the file info and
 * send it for upload
 *
 */
final class FileDropHandler implements DropHandler {
	private AjaxFileUpload upload;
	
	/**
	 * Sets the upload member reference variable to the reference supplied as
	 * an argument.
	 * @param upload upload
	 */
	FileDropHandler(final AjaxFileUpload upload) {
		this.upload = upload;
	}
	
	/**
	 * @see com.google.gwt.event.dom.client.DropHandler#onDrop(
	 *            com.google.gwt 
	 *            .event.dom.client.DropEvent)
	 */
	@Override
	public final void onDrop(final DropEvent event) {
		// preventDefault stops the browser from opening the dropped file itself and leaving the
		// page. The files go to the Uploader queue instead.
		event.preventDefault();
		upload.uploader
				.addFilesToQueue(Uploader.getDroppedFiles(event
						.getNativeEvent()));
		// Remove the highlight from the drop area
		upload.landingLabel.removeStyleName("fileLandingAreaHover");
	}
}
