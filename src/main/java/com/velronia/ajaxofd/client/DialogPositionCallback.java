/*
 * Centres the loading popup in the browser window; GWT passes the popup's measured size when it is
 * shown with this callback.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;

final class DialogPositionCallback implements PopupPanel.PositionCallback {
    private AjaxOpenFileDlg owner = null;
    DialogPositionCallback(AjaxOpenFileDlg a) {
        owner = a;
    }
    @Override
    public final void setPosition(int offsetWidth, int offsetHeight) {
        // For a 1000-pixel-wide window and a 200-pixel popup, left is (1000 - 200) / 2 = 400.
        final int left = (Window.getClientWidth() - offsetWidth) / 2;
        final int top = (Window.getClientHeight() - offsetHeight) / 2;
        owner.loadingPopup.setPopupPosition(left, top);
    }
}
