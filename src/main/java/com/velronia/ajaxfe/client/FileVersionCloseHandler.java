/*
 * Click handler that only hides its file-version dialog, without calling any handler before it
 * closes.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class FileVersionCloseHandler implements ClickHandler {
	private FileVersionDialog dialog;

    FileVersionCloseHandler(FileVersionDialog dialog) {
		this.dialog = dialog;
    }

    public final void onClick(ClickEvent clickevent) {
        dialog.hide();
    }
}
