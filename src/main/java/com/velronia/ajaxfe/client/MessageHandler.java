package com.velronia.ajaxfe.client;

/**
 * Shows a message to the user.
 */
public interface MessageHandler {
	void showMessage(String title, String msg);
}
