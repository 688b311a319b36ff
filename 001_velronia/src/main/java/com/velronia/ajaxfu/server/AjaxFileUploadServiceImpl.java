package com.velronia.ajaxfu.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.velronia.ajaxfe.server.FileManager;
import com.velronia.ajaxfu.client.AjaxFileUploadService;
import com.velronia.ajaxfu.client.ConfigParamHolder;
import com.velronia.ajaxfu.client.UploadingFileStatus;
import com.velronia.sradef.config.AppConfig;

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
		AppConfig cfg = AppConfig.getInstance();
		ConfigParamHolder c = new ConfigParamHolder();
		// The explorer's upload URL; the widget stays on its page after an upload (no success or failure URL)
		c.setUploadUrl(FileManager.getInstance().getConfigParameters(getThreadLocalRequest(), getThreadLocalResponse()).getUploadUrl());
		c.setSuccessUrl("");
		c.setFailureUrl("");
		c.setAllowDragDropFileUpload(!cfg.getBooleanValue("disableDragDropUpload"));
		c.setDndUploadLabelMessage(cfg.getStringValue("dndUploadMessage", "Drag files here to upload or click the upload button to select one or more files."));
		c.setDndUploadWhenNotSupported(cfg.getStringValue("dndUploadMessageWhenNotSupported", "Click the upload button to select one or more files."));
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
	public Boolean setFileComment(List<String> fileNames, String comment) {
		getThreadLocalRequest().getSession().setAttribute("UploadComment", comment);
		return Boolean.TRUE;
	}
}
