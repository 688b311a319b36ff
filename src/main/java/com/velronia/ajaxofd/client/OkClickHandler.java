/*
 * Copies the selected item's full path into the path box and closes the dialog; with nothing
 * selected it alerts and keeps the dialog open.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DialogBox;

final class OkClickHandler implements ClickHandler {
	private AjaxOpenFileDlg owner = null;
	private final DialogBox dialog;
	
	OkClickHandler(AjaxOpenFileDlg a, DialogBox db) {
		owner = a;
		dialog = db;
	}

	@Override
	public final void onClick(ClickEvent event) {
		if (owner.selectedItem == null) {
			Window.alert("Please select a folder before clicking ok");
			return;
		}

		// Example: item "docs" under root "/" gives "/docs", since a parent path already ending in
		// the separator gets none added.
		owner.pathBox.setText(owner.getItemPath(owner.selectedItem));
		dialog.hide();
	}
}
