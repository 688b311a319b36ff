/*
 * Carries the upload widget's settings from server to browser as a serializable bean. The server
 * copies the explorer's upload settings into it, adds a fixed comment label, and the browser reads
 * them through the getters.
 */
package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Upload widget settings sent to the browser when the widget starts.
 */
public class ConfigParamHolder implements IsSerializable {
	/**
	 * Where the browser posts the multipart request that carries the files.
	 */
	private String uploadUrl;
	/**
	 * Text shown in the drop area when drag and drop is on.
	 */
	private String dndUploadLabelMessage;
	/**
	 * Text shown instead when the browser cannot drop files.
	 */
	private String dndUploadWhenNotSupported;
	private String labelForUserComments;
	/**
	 * A boolean that defaults to false, so drag and drop stays off unless the server sets it.
	 */
	private boolean allowDragDropFileUpload;

	public String getUploadUrl() { return uploadUrl; }
	public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }
	/** The widget stays on its page after an upload: no failure or success page. */
	public String getFailureUrl() { return null; }
	/**
	 * Like the failure URL, always null and with no setter.
	 */
	public String getSuccessUrl() { return null; }
	public String getDndUploadLabelMessage() { return dndUploadLabelMessage; }
	public void setDndUploadLabelMessage(String dndUploadLabelMessage) { this.dndUploadLabelMessage = dndUploadLabelMessage; }
	public String getDndUploadWhenNotSupported() { return dndUploadWhenNotSupported; }
	public void setDndUploadWhenNotSupported(String dndUploadWhenNotSupported) { this.dndUploadWhenNotSupported = dndUploadWhenNotSupported; }
	public String getLabelForUserComments() { return labelForUserComments; }
	public void setLabelForUserComments(String labelForUserComments) { this.labelForUserComments = labelForUserComments; }
	public boolean isAllowDragDropFileUpload() { return allowDragDropFileUpload; }
	public void setAllowDragDropFileUpload(boolean allowDragDropFileUpload) { this.allowDragDropFileUpload = allowDragDropFileUpload; }
}
