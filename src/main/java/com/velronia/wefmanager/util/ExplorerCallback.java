package com.velronia.wefmanager.util;

import com.velronia.ajaxfe.core.ExplorerEventCallback;
import com.velronia.ajaxfe.core.ExplorerSettings;
import com.velronia.wefmanager.history.TransferHistory;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the explorer's events: each file of a multiple-file download (type 11, the text is the
 * file's path) goes into the transfer history as a download.
 */
public final class ExplorerCallback implements ExplorerEventCallback {

	public static final int MULTI_FILE_DOWNLOAD = 11;

	private static final ExplorerCallback instance = new ExplorerCallback();

	private ExplorerCallback() {
	}

	public static ExplorerCallback getInstance() {
		return instance;
	}

	@Override
	public void eventRecorded(HttpServletRequest request, int type, String text) {
		if (type == MULTI_FILE_DOWNLOAD) {
			TransferHistory.getInstance().addEntry(request, new File(text.trim()), 1,
					ExplorerSettings.getInstance().getUserIdentifier().getUserCurrentUserId(request), 1, this, "");
		}
	}
}
