package com.velronia.ajaxfe.events;

import com.velronia.ajaxfe.core.ExplorerEventCallback;
import com.velronia.ajaxfe.core.ExplorerSettings;
import com.velronia.commons.util.logging.LoggingFW;

import javax.servlet.http.HttpServletRequest;

/**
 * Records explorer events (type 11: one file of a multiple-file download) in the log and hands
 * them to the product's callback.
 */
public final class EventRecorder {
	private static final EventRecorder instance = new EventRecorder();

	private EventRecorder() { }

	public static EventRecorder getInstance() {
		return instance;
	}

	public void recordEvent(HttpServletRequest request, int type, String text) {
		String user = null;
		if (ExplorerSettings.getInstance().getUserIdentifier() != null)
			user = ExplorerSettings.getInstance().getUserIdentifier().getUserCurrentUserId(request);
		LoggingFW.log(20000, this, "Event " + type + " by " + user + " from " + request.getRemoteAddr() + ":" + text);
		ExplorerEventCallback callback = ExplorerSettings.getInstance().getCallback();
		if (callback != null) callback.eventRecorded(request, type, text);
	}
}
