package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

/**
 * Ok does nothing beyond FileVersionDialog.openSelectedVersion. This handler does not hide the dialog.
 */
final class FileVersionOkHandler implements ClickHandler {
	private FileVersionDialog dialog;

    FileVersionOkHandler(FileVersionDialog dialog) {
		this.dialog = dialog;
    }

    public final void onClick(ClickEvent clickevent) {
        FileVersionDialog.openSelectedVersion(dialog);
    }
}
