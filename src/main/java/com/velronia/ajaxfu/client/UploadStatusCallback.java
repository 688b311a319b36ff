package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * <u>UploadStatusCallBack</u> - class registered as callback for the refresh method of
 * the timer. The method is called by the timer to retrieve the status of the
 * uploading file.
 * <p>
 * <u>References</u><br>
 * AjaxFileUpload
 * 
 * 
 */
final class UploadStatusCallback implements AsyncCallback {

	/**
	 * A reference to poll timer class which starts a timer that triggers this class
	 */
	private StatusPollTimer timer;

	UploadStatusCallback(final StatusPollTimer timer) {
		this.timer = timer;
	}

	/**
	 * This method is called if there is a failure on retrieving the upload
	 * status. Therefore, it closes the window.
	 */
	@Override
	public final void onFailure(final Throwable caught) {
		// Any failure to fetch status ends the progress display. The failure page opens in the
		// parent frame only when a non-empty URL is configured.
		timer.upload.statusWindow.hide();

		// If the user configured a failure page, call it
		if (timer.upload.config.getFailureUrl() != null
				&& timer.upload.config.getFailureUrl().length() > 0)
			Window.open(timer.upload.config.getFailureUrl(), "_parent", "");

	}

	/**
	 * This method is called after successfully retrieving the status from the
	 * server. If the file is not being uploaded, it closes the window.
	 */
	@Override
	public final void onSuccess(final Object param) {
		UploadingFileStatus status = ((UploadingFileStatus) param);
		// A null status means no file is uploading, and this is treated as completion. The window
		// closes and a non-empty success URL is opened in the parent frame.
		if (status == null) {
			// No file currently uploading. -- Maybe uploading has completed
			// Close the window and display what ever you want.
			timer.upload.statusWindow.hide();

			// Redirect the web browser only if the successURL has a length
			if (timer.upload.config.getSuccessUrl() != null
					&& timer.upload.config.getSuccessUrl().length() > 0)
				Window.open(timer.upload.config.getSuccessUrl(), "_parent", "");

		} else {
			timer.upload.statusWindow.setFileNameText(status.getFileName());
			timer.upload.statusWindow.setFileSizeText(status.getApproximateSize());
			timer.upload.statusWindow.setTransferredText(status
					.getTransferredSoFar());
			// The percent is passed both as text and as an int.
			timer.upload.statusWindow.setPercentCompleteText(
					status.getPercentDoneString(),
					status.getPercentDone(),
					status.getTimeElapsed(), status.getTimeRemaining(),
					status.getSpeed());

		}
	}
}
