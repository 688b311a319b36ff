package com.velronia.ajaxfu.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

/**
 * This class sends a requests to abort the uploading of the file.
 * <p>
 * <u>References</u><br>
 * FileUploadStatusWindow
 */
final class AbortClickHandler implements ClickHandler	{
	private FileUploadStatusWindow window;	
	
	
	AbortClickHandler(final FileUploadStatusWindow window) {
		this.window = window;
	}
	/**
	 * Makes a service call to server to abort the uploading of the file
	 *
	 * @see
	 * com.google.gwt.event.dom.client.ClickHandler#onClick(
	 * 		com.google.gwt.event.dom.client.ClickEvent)
	 */
	@Override
	public final void onClick(final ClickEvent event) {
		// An abort is sent only when a file name is shown, and that label text is passed on as the
		// abort message. With an empty label the click does nothing.
		if (window.fileNameLabel != null && window.fileNameLabel.getText().length() > 0) {
			window.statusLabel.setText("Aborting...");
			window.abortHandler.abortUploads(window.fileNameLabel.getText());
		}
	}

}
