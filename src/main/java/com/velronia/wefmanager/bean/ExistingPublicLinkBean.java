/*
 * Carries one public link's identity, anchors, parties, dates and upload and notify flags as plain
 * get and set pairs for the list of existing links. Nothing is computed or checked, so each value
 * is whatever the caller last set.
 */
package com.velronia.wefmanager.bean;

/**
 * One public link as the list of existing links shows it.
 */
public class ExistingPublicLinkBean {
	private String linkId;
	private String internetAnchor;
	private String localAnchor;
	private String creator;
	private String recipientName;
	private String recipientEmail;
	/**
	 * Both dates are plain long values stored as given. The bean sets no unit or default, so an
	 * unset date reads 0.
	 */
	private long creationDate;
	private long expirationDate;
	/**
	 * Both flags start false until a setter changes them.
	 */
	private boolean upload;
	private boolean notify;

	public ExistingPublicLinkBean() { }

	public String getLinkId() { return linkId; }
	public void setLinkId(String linkId) { this.linkId = linkId; }
	public String getInternetAnchor() { return internetAnchor; }
	public void setInternetAnchor(String internetAnchor) { this.internetAnchor = internetAnchor; }
	public String getLocalAnchor() { return localAnchor; }
	public void setLocalAnchor(String localAnchor) { this.localAnchor = localAnchor; }
	public String getCreator() { return creator; }
	public void setCreator(String creator) { this.creator = creator; }
	public String getRecipientName() { return recipientName; }
	public void setRecipientName(String recipientName) { this.recipientName = recipientName; }
	public String getRecipientEmail() { return recipientEmail; }
	public void setRecipientEmail(String recipientEmail) { this.recipientEmail = recipientEmail; }
	public long getCreationDate() { return creationDate; }
	public void setCreationDate(long creationDate) { this.creationDate = creationDate; }
	public long getExpirationDate() { return expirationDate; }
	public void setExpirationDate(long expirationDate) { this.expirationDate = expirationDate; }
	public boolean isUpload() { return upload; }
	public void setUpload(boolean upload) { this.upload = upload; }
	public boolean isNotify() { return notify; }
	public void setNotify(boolean notify) { this.notify = notify; }
	public void setInternet(boolean internet) { }
}
