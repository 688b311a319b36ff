/*
 * One shared instance holds the product's UserIdentifier and the ExplorerEventCallback.
 * EventRecorder reads the callback on every event without a null check, so it must be set before
 * the first event is recorded.
 */
package com.velronia.ajaxfe.core;

import com.velronia.ajaxfe.security.UserIdentifier;

/**
 * Process-wide explorer settings the product installs at start-up.
 */
public final class ExplorerSettings {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final ExplorerSettings instance = new ExplorerSettings();
	private UserIdentifier userIdentifier;
	private ExplorerEventCallback callback;

	private ExplorerSettings() { }

	public static ExplorerSettings getInstance() {
		return instance;
	}

	public UserIdentifier getUserIdentifier() { return userIdentifier; }
	public void setUserIdentifier(UserIdentifier userIdentifier) { this.userIdentifier = userIdentifier; }
	public ExplorerEventCallback getCallback() { return callback; }
	public void setCallback(ExplorerEventCallback callback) { this.callback = callback; }
}
