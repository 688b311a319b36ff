package com.velronia.ajaxfe.client;

/**
 * Receives the values of the public link wizard when Ok is clicked.
 */
public interface PublicLinkDialogHandler {
	void publicLinkDialogClosed(boolean forUpload, int expiryDays, boolean internet, String endUserName, String endUserEmail,
			String ccEmail, String subject, String comment, String password, boolean notify);
}
