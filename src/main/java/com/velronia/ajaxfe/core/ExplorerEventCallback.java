package com.velronia.ajaxfe.core;

import javax.servlet.http.HttpServletRequest;

/**
 * Receives the events the explorer records (see EventRecorder) so that the product can keep them.
 */
public interface ExplorerEventCallback {
	void eventRecorded(HttpServletRequest request, int type, String text);
}
