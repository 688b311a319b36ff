/*
 * Asynchronous twin of the folder picker service; each call takes the same arguments plus a
 * callback that receives the result, which may be null.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

@SuppressWarnings("rawtypes")
public interface OpenFileDlgServiceAsync {
	void getFileSeparator(AsyncCallback callback);
	void getRootNames(AsyncCallback callback);
	void getFolderNames(String path, AsyncCallback callback);
	void getFileNames(String path, String filter, AsyncCallback callback);
}
