/*
 * Replace-all click handler for a file-replace dialog.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class ReplaceAllClickHandler implements ClickHandler {
	private FileReplaceDialog dialog;
    private final PasteOptions options;

    ReplaceAllClickHandler(FileReplaceDialog dialog, PasteOptions options) {
		this.dialog = dialog;
        this.options = options;
    }

    public final void onClick(ClickEvent clickevent) {
        // markAllToReplace updates the options first, so the paste handler receives them already
        // marked before the dialog closes.
        dialog.markAllToReplace(options);
        dialog.pasteHandler.pasteActionReplaceAllFiles(options);
        dialog.hide();
    }

}
