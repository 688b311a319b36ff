package com.velronia.ajaxfu.client;

/**
 * Receives the abort request of the upload status window.
 */
public interface UploadAbortHandler {
	void abortUploads(String msg);
}
