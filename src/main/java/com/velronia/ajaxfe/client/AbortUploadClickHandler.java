/*
 * Click handler that asks the upload status window's upload handler to abort the uploads whose ids
 * are in the window's id box.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class AbortUploadClickHandler implements ClickHandler {

	private FileUploadStatusWindow window;
    AbortUploadClickHandler(FileUploadStatusWindow window) { 
        this.window = window;
    }

    public final void onClick(ClickEvent clickevent) {
        // Does nothing when the id box is absent or empty; otherwise it shows a status, aborts,
        // and reloads the frame by setting its URL to the current one.
        if (window.uploadIdsBox != null && window.uploadIdsBox.getText().length() > 0) {
        	window.statusLabel.setText("Aborting...");
        	window.uploadHandler.abortUploads(window.uploadIdsBox.getText());
        	window.frame.setUrl(window.frame.getUrl());
        }
    }
    
}
