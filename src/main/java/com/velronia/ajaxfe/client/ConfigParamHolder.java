/*
 * Carries the settings the server returns from getConfigParameters; FileExplorer reads them once,
 * when that reply arrives and before it builds its toolbar. As a GWT IsSerializable bean it has
 * plain private fields and the implicit no-argument constructor, and GWT-RPC copies it field by
 * field to the browser. Fields the server leaves unset arrive as null, false or 0, and
 * FileExplorer's null checks rely on that.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Explorer settings sent to the browser when the explorer starts.
 */
public class ConfigParamHolder implements IsSerializable {
	private String uploadUrl;
	/**
	 * Prefix for FileExplorer.fileUrl, which appends the URL-encoded root plus file path; file
	 * b.txt in folder /a of root R gives downloadUrl + encode("R/a/b.txt").
	 */
	private String downloadUrl;
	private String previewUrl;
	/**
	 * Null keeps the host page's title; any other value becomes the browser window title.
	 */
	private String windowTitle;
	/**
	 * The default subjects for download links and upload links are passed to PublicLinkDialog when
	 * it opens.
	 */
	private String defaultSubjectDownload;
	private String defaultSubjectUpload;
	private String uploadMessage;
	private String uploadMessageWhenDndNotSupported;
	/**
	 * Set as HTML into the status line at start; when the trial period is over it is the only
	 * thing the explorer shows.
	 */
	private String usageTip;
	/**
	 * allowFileNote, allowVersioning and allowPublicLinks decide whether the Note, Versions,
	 * Download link and Upload link buttons exist; they are read only once, when the toolbar is
	 * built.
	 */
	private boolean allowFileNote;
	private boolean allowVersioning;
	private boolean notifyCreator;
	private boolean allowDragDropUpload;
	private boolean professional;
	private boolean allowPublicLinks;
	/**
	 * Passed unchanged to PublicLinkDialog, together with notifyCreator.
	 */
	private int pubLinkExpIndex;
	/**
	 * An int, not a boolean: only the value 1 stops FileExplorer from loading the mounting points,
	 * and any other value, including the default 0, lets the explorer start.
	 */
	private int trialPeriodOver;

	public String getUploadUrl() { return uploadUrl; }
	public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
	public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
	public String getWindowTitle() { return windowTitle; }
	public void setWindowTitle(String windowTitle) { this.windowTitle = windowTitle; }
	public String getDefaultSubjectDownload() { return defaultSubjectDownload; }
	public void setDefaultSubjectDownload(String defaultSubjectDownload) { this.defaultSubjectDownload = defaultSubjectDownload; }
	public String getDefaultSubjectUpload() { return defaultSubjectUpload; }
	public void setDefaultSubjectUpload(String defaultSubjectUpload) { this.defaultSubjectUpload = defaultSubjectUpload; }
	public String getUploadMessage() { return uploadMessage; }
	public void setUploadMessage(String uploadMessage) { this.uploadMessage = uploadMessage; }
	public String getUploadMessageWhenDndNotSupported() { return uploadMessageWhenDndNotSupported; }
	public void setUploadMessageWhenDndNotSupported(String uploadMessageWhenDndNotSupported) { this.uploadMessageWhenDndNotSupported = uploadMessageWhenDndNotSupported; }
	public String getUsageTip() { return usageTip; }
	public void setUsageTip(String usageTip) { this.usageTip = usageTip; }
	public boolean isAllowFileNote() { return allowFileNote; }
	public void setAllowFileNote(boolean allowFileNote) { this.allowFileNote = allowFileNote; }
	public boolean isAllowVersioning() { return allowVersioning; }
	public void setAllowVersioning(boolean allowVersioning) { this.allowVersioning = allowVersioning; }
	public boolean isNotifyCreator() { return notifyCreator; }
	public void setNotifyCreator(boolean notifyCreator) { this.notifyCreator = notifyCreator; }
	public boolean isAllowDragDropUpload() { return allowDragDropUpload; }
	public void setAllowDragDropUpload(boolean allowDragDropUpload) { this.allowDragDropUpload = allowDragDropUpload; }
	public void setProfessional(boolean professional) { this.professional = professional; }
	public boolean isAllowPublicLinks() { return allowPublicLinks; }
	public void setAllowPublicLinks(boolean allowPublicLinks) { this.allowPublicLinks = allowPublicLinks; }
	public int getPubLinkExpIndex() { return pubLinkExpIndex; }
	public void setPubLinkExpIndex(int pubLinkExpIndex) { this.pubLinkExpIndex = pubLinkExpIndex; }
	public int getTrialPeriodOver() { return trialPeriodOver; }
	public void setTrialPeriodOver(int trialPeriodOver) { this.trialPeriodOver = trialPeriodOver; }
}
