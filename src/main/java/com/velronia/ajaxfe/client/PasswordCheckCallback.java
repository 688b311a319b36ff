/*
 * Callback for an asynchronous password check on a file version: a true result opens that version
 * with the typed password, while false or a failure shows an error message.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

final class PasswordCheckCallback implements AsyncCallback {
	private FileVersionDialog dialog;
    private final int fileId;

    PasswordCheckCallback(FileVersionDialog dialog, int fileId) {
		this.dialog = dialog;
    	this.fileId = fileId;
    }

    public final void onFailure(Throwable caught) {
        dialog.messageHandler.showMessage("Error", caught.getMessage());
    }

    /**
     * The password is read from the box again when the result arrives, not when the check was
     * sent.
     */
    public final void onSuccess(Object result) {
        if (((Boolean) result).booleanValue()) 
        	dialog.openVersion(fileId, dialog.passwordBox.getText());
        else
        	dialog.messageHandler.showMessage("Error", "Incorrect password");
    }
}
