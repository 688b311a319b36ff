/*
 * Closes the folder dialog on Cancel and nothing else, so the path box keeps whatever text it held
 * before browsing.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.DialogBox;

/* handles the "cancel" button: closes the dialog */
final class CancelClickHandler implements ClickHandler { 
    private final DialogBox dialog;
    CancelClickHandler(AjaxOpenFileDlg a,DialogBox db) { dialog = db; }
    @Override
    public final void onClick(ClickEvent event) {dialog.hide();}
}
