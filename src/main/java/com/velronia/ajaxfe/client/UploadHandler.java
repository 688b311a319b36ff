package com.velronia.ajaxfe.client;

/**
 * Asked by the upload status window to abort the running uploads.
 */
public interface UploadHandler {
	void abortUploads(String ids);
}
