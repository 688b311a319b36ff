package com.velronia.ajaxfu.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.TextArea;

import java.util.ArrayList;

/**
 * This class sends the filename and the user comments to the server so that the
 * server can initiate the preparation work to receive the file stream. Note
 * that this class gets the text held in the TextArea and sends to the server.
 * Once the service returns successfully (indicated by setFileComment(...)), the
 * user can proceed to submit the file using the submit() method of the formPanel
 * object.
 */
final class UploadClickHandler implements ClickHandler {
	/** Instance of the entry-point class */
	private AjaxFileUpload upload;
	/** Instance of the FileUpload */
	private final FileUpload fileUpload;
	/** Instance of TextArea */
	private final TextArea commentArea;

	/**
	 * Initializes the private variables using the parameters
	 * 
	 * @param upload
	 *            instance of AjaxFileUpload
	 * @param fu
	 *            FileUpload object containing the file name
	 * @param ta
	 *            that has the user entered comments
	 */
	UploadClickHandler(final AjaxFileUpload upload, final FileUpload fu,
			final TextArea ta) {
		this.upload = upload;
		this.fileUpload = fu;
		this.commentArea = ta;
	}

	/**
	 * Sends the file comment entered by the user to the server so that the user
	 * can upload a file to the server.
	 * 
	 * @see com.google.gwt.event.dom.client.ClickHandler#onClick(com.google.
	 *      gwt.event.dom.client.ClickEvent)
	 */
	@Override
	public final void onClick(final ClickEvent event) {
		// Send the comments to the server

		@SuppressWarnings("unchecked")
		ArrayList f = new ArrayList();
		// The list always holds exactly one entry, the name the browser reports for the chosen
		// file. That may be an empty string when nothing was picked.
		f.add(fileUpload.getFilename());
		// Passing true makes FileCommentCallback submit the form once the comment is accepted. The
		// upload waits for this round trip; if the comment call fails, the user is told and the
		// form is submitted anyway.
		upload.sendFileComments(f, commentArea.getText(), true);
	}

}
