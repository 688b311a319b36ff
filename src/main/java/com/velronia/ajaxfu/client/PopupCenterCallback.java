package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;

/**
 * This callback is passed to the status window when it is shown so that the
 * popup is centered based on the dimensions passed by the callback to the
 * method.
 * <p>
 * <u>References</u><br>
 * AjaxFileUpload
 * 
 * 
 */
final class PopupCenterCallback implements PopupPanel.PositionCallback {
	private AjaxFileUpload upload;

	PopupCenterCallback(final AjaxFileUpload upload) {
		this.upload = upload;
	}

	@Override
	public final void setPosition(final int offsetWidth, final int offsetHeight) {
		// This centers the popup in the visible client area. For example, a 1000x800 client with a
		// 400x200 popup gives left 300 and top 300.
		int left = (Window.getClientWidth() - offsetWidth) / 2;
		int top = (Window.getClientHeight() - offsetHeight) / 2;
		upload.statusWindow.setPopupPosition(left, top);
	}
}
