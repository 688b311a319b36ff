package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Upload widget settings sent to the browser when the widget starts.
 */
public class ConfigParamHolder implements IsSerializable {
	private String uploadUrl;
	private String failureUrl;
	private String successUrl;
	private String dndUploadLabelMessage;
	private String dndUploadWhenNotSupported;
	private String labelForUserComments;
	private boolean allowDragDropFileUpload;

	public ConfigParamHolder() { }

	public String getUploadUrl() { return uploadUrl; }
	public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }
	public String getFailureUrl() { return failureUrl; }
	public void setFailureUrl(String failureUrl) { this.failureUrl = failureUrl; }
	public String getSuccessUrl() { return successUrl; }
	public void setSuccessUrl(String successUrl) { this.successUrl = successUrl; }
	public String getDndUploadLabelMessage() { return dndUploadLabelMessage; }
	public void setDndUploadLabelMessage(String dndUploadLabelMessage) { this.dndUploadLabelMessage = dndUploadLabelMessage; }
	public String getDndUploadWhenNotSupported() { return dndUploadWhenNotSupported; }
	public void setDndUploadWhenNotSupported(String dndUploadWhenNotSupported) { this.dndUploadWhenNotSupported = dndUploadWhenNotSupported; }
	public String getLabelForUserComments() { return labelForUserComments; }
	public void setLabelForUserComments(String labelForUserComments) { this.labelForUserComments = labelForUserComments; }
	public boolean isAllowDragDropFileUpload() { return allowDragDropFileUpload; }
	public void setAllowDragDropFileUpload(boolean allowDragDropFileUpload) { this.allowDragDropFileUpload = allowDragDropFileUpload; }
}
