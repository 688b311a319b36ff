package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Timer;

/**
 * This class scheduled to call a callback method at a certain interval. The
 * method is to make a request for status of the uploading file.
 * 
 */
final class StatusPollTimer extends Timer {

	AjaxFileUpload upload;

	StatusPollTimer(final AjaxFileUpload upload) {
		this.upload = upload;
	}

	/**
	 * The status request is sent before the running check. One last request therefore still goes
	 * out on the tick that cancels the timer.
	 */
	@Override
	public final void run() {
		// Request the current status of the uploading file
		upload.service.getUploadingFileStatus(new UploadStatusCallback(this));

		// If the status window is no longer running, then we have to
		// stop the timer
		if (!upload.statusWindow.isRunning())
			cancel();
	}

}
