/*
 * Cancel click handler for the public link dialog: it hides the dialog without reporting to its
 * handler or saving typed values.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

final class PublicLinkCancelHandler implements ClickHandler {
	private PublicLinkDialog dialog;

    PublicLinkCancelHandler(PublicLinkDialog dialog) {
		this.dialog = dialog;
    }

    public final void onClick(ClickEvent clickevent) {
        dialog.hide();
    }
}
