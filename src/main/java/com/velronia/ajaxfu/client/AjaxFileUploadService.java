package com.velronia.ajaxfu.client;

import java.util.List;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The upload widget's RPC service (servlet ajaxfu.server.AjaxFileUploadServiceImpl at &lt;module base&gt;/upload).
 */
@RemoteServiceRelativePath("upload")
public interface AjaxFileUploadService extends RemoteService {
	/** Stops the upload running in the caller's session (the arguments are not needed for that). */
	void abortUploads(String mountingPoint, String path, String msg);
	ConfigParamHolder getConfigParameters();
	/** null when nothing is uploading in the caller's session. */
	UploadingFileStatus getUploadingFileStatus();
	/** Keeps the comment in the session; the next upload tags its files with it. */
	void setFileComment(List<String> fileNames, String comment);
}
