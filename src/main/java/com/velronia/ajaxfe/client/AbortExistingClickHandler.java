/*
 * Click handler for a file-replace dialog: it passes its paste options to the dialog's paste
 * handler as an abort of the existing files, then hides the dialog.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class AbortExistingClickHandler implements ClickHandler {
	private FileReplaceDialog dialog;
    private final PasteOptions options;

    AbortExistingClickHandler(FileReplaceDialog dialog, PasteOptions options) {
		this.dialog = dialog;
        this.options = options;
    }

    public final void onClick(ClickEvent clickevent) {
        dialog.pasteHandler.pasteActionAbortExistingFiles(options);
        dialog.hide();
    }

}
