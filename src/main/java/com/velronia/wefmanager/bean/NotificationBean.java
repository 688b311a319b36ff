package com.velronia.wefmanager.bean;

/**
 * One address to notify about a shared folder, and whether uploads (true) or downloads trigger it.
 */
public class NotificationBean {

	private final String email;
	private final boolean upload;

	public NotificationBean(String email, boolean upload) {
		this.email = email;
		this.upload = upload;
	}

	public String getEmail() {
		return email;
	}

	public boolean isUpload() {
		return upload;
	}
}
