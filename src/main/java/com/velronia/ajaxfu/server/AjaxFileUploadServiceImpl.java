package com.velronia.ajaxfu.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.velronia.ajaxfe.server.FileManager;
import com.velronia.ajaxfu.client.AjaxFileUploadService;
import com.velronia.ajaxfu.client.ConfigParamHolder;
import com.velronia.ajaxfu.client.UploadingFileStatus;

import java.util.List;

/**
 * GWT RPC endpoint of the upload widget. The upload itself is a multipart POST to the upload URL;
 * progress and abort are those of the session's upload (FileManager).
 */
public class AjaxFileUploadServiceImpl extends RemoteServiceServlet implements AjaxFileUploadService {
	private static final long serialVersionUID = 1L;

	@Override
	public void abortUploads(String mountingPoint, String path, String msg) {
		FileManager.getInstance().abortUpload(getThreadLocalRequest(), mountingPoint, path, msg);
	}

	@Override
	public ConfigParamHolder getConfigParameters() {
		// The explorer's upload settings
		com.velronia.ajaxfe.client.ConfigParamHolder fe = FileManager.getInstance().getConfigParameters(getThreadLocalRequest(), getThreadLocalResponse());
		ConfigParamHolder c = new ConfigParamHolder();
		c.setUploadUrl(fe.getUploadUrl());
		c.setAllowDragDropFileUpload(fe.isAllowDragDropUpload());
		c.setDndUploadLabelMessage(fe.getUploadMessage());
		c.setDndUploadWhenNotSupported(fe.getUploadMessageWhenDndNotSupported());
		c.setLabelForUserComments("Comment for the uploaded files (optional):");
		return c;
	}

	@Override
	public UploadingFileStatus getUploadingFileStatus() {
		com.velronia.ajaxfe.client.UploadingFileStatus s = FileManager.getInstance().getUploadingFileStatus(getThreadLocalRequest());
		if (s == null) return null;
		UploadingFileStatus r = new UploadingFileStatus();
		r.setFileName(s.getFileName());
		r.setApproximateSize(s.getApproximateSize());
		r.setTransferredSoFar(s.getTransferredSoFar());
		r.setPercentDone(s.getPercentDone());
		r.setPercentDoneString(s.getPercentDoneString());
		r.setTimeElapsed(s.getTimeElapsed());
		r.setTimeRemaining(s.getTimeRemaining());
		r.setSpeed(s.getSpeed());
		return r;
	}

	/** The comment goes with the session's next upload (the upload handler tags its files with it). */
	@Override
	public void setFileComment(List<String> fileNames, String comment) {
		getThreadLocalRequest().getSession().setAttribute("UploadComment", comment);
	}
}
