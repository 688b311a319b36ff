package com.velronia.wefmanager.bean;

/**
 * One address to notify about a shared folder, and whether uploads (true) or downloads trigger it.
 */
public class NotificationBean {

	private String email;
	private boolean upload;

	public NotificationBean() {
	}

	public NotificationBean(String email, boolean upload) {
		this.email = email;
		this.upload = upload;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}
}
