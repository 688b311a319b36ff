/*
 * Stores the separator the service reports so getItemPath joins folder names with it; until a
 * reply arrives, or if it fails or is null, the default "/" stays.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

final class FileSeparatorCallback implements AsyncCallback {
    private AjaxOpenFileDlg owner = null;
    FileSeparatorCallback(AjaxOpenFileDlg a) {
        owner = a;
    }
    public final void onFailure(Throwable t) {
        String errMessage = t.getMessage();
        System.out.println(errMessage);
        Window.alert(errMessage);
    }

    //store the returned separator
    public final void onSuccess(Object result) { 
        String fs = (String)result;
        if (fs != null)
            owner.fileSeparator = fs;
    }
}
