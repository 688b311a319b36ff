package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * This class implements the AsyncCallback such that it sets up the form's
 * action parameter. This, however, is only for the form panel version.
 * <p>
 * <u>References</u><br>
 * AjaxFileUpload
 * 
 */
final class ActionConfigCallback implements AsyncCallback {
	private AjaxFileUpload upload;

	ActionConfigCallback(AjaxFileUpload upload) {
		this.upload = upload;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
	 */
	@Override
	public final void onFailure(final Throwable caught) {
		// Errors are reported as in ConfigLoadCallback: AFEException text as is, other failures
		// with the communication prefix. On failure the form action is never set.
		if (caught instanceof AFEException) {
			Window.alert(caught.getMessage());
		} else
			Window.alert(AjaxFileUpload.COMMUNICATION_ERROR + " - ERROR: "
					+ caught.getMessage());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
	 */
	@Override
	public final void onSuccess(final Object result) {
		// Save the configuration settings
		upload.config = (ConfigParamHolder) result;
		// Set the target where the file is to be uploaded
		upload.formPanel.setAction(upload.config.getUploadUrl());
	}
}
