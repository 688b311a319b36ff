package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * This class implements the AsyncCallback such that the standard form-upload
 * mechanism can be used once the comment has been accepted by the server.
 * <p>
 * <u>References</u><br>
 * AjaxFileUpload
 * 
 */
final class FileCommentCallback implements AsyncCallback {

	private AjaxFileUpload upload;

	private final boolean submitOnSuccess;

	/**
	 * Sets the AjaxFileUpload variable
	 * <p>
	 * If submitOnSuccess, then upon complete success, submits the file for
	 * uplaoding to the server.
	 * 
	 * @param submitOnSuccess
	 *            boolean is set to false then it does not continue to submit the file
	 */
	FileCommentCallback(AjaxFileUpload upload, boolean submitOnSuccess) {
		this.upload = upload;
		this.submitOnSuccess = submitOnSuccess;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
	 */
	@Override
	public final void onFailure(final Throwable caught) {
		// The comment is optional: tell the user it was not stored and upload the file anyway.
		Window.alert("The comment could not be stored: " + caught.getMessage());
		onSuccess(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
	 */
	@Override
	public final void onSuccess(final Object result) {
		// When submitOnSuccess is false, the comment is only stored and no form is submitted.
		if (submitOnSuccess) {
			try {
				// submit can throw when the browser rejects the chosen file. The user is then
				// alerted and the status window hidden.
				upload.formPanel.submit();
			} catch (Exception e) {
				Window.alert("Unable to upload file. Please ensure the path is correct and you have read access to the file.");
				upload.statusWindow.hide();
			}
		}
	}

}
