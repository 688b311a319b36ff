package com.velronia.ajaxfe.events;

import com.velronia.ajaxfe.core.ExplorerSettings;

import javax.servlet.http.HttpServletRequest;

/**
 * Hands explorer events (type 11: one file of a multiple-file download) to the product's callback.
 */
public final class EventRecorder {
	private static final EventRecorder instance = new EventRecorder();

	private EventRecorder() { }

	public static EventRecorder getInstance() {
		return instance;
	}

	public void recordEvent(HttpServletRequest request, int type, String text) {
		ExplorerSettings.getInstance().getCallback().eventRecorded(request, type, text);
	}
}
