/*
 * Asynchronous twin of the upload RPC service: each method takes the same arguments plus a
 * callback that receives the server's result or failure.
 */
package com.velronia.ajaxfu.client;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

@SuppressWarnings("rawtypes")
public interface AjaxFileUploadServiceAsync {
	void abortUploads(String mountingPoint, String path, String msg, AsyncCallback callback);
	void getConfigParameters(AsyncCallback callback);
	void getUploadingFileStatus(AsyncCallback callback);
	void setFileComment(List<String> fileNames, String comment, AsyncCallback callback);
}
