/*
 * Fills the new tree with the service's root names as top-level folder items, each escaped inside
 * a folderNode span and flagged as not a file. It answers the request the Browse click makes just
 * after showing the loading popup, and hides that popup on success and on failure so the dialog
 * can be used afterwards. Roots start with no children, so selecting one leads to its first folder
 * fetch.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.TreeItem;

final class RootNamesCallback implements AsyncCallback {
    private AjaxOpenFileDlg owner = null;
    RootNamesCallback(AjaxOpenFileDlg a) {
        owner = a;
    }
    public final void onFailure(Throwable t) {
        String errMessage = t.getMessage();
        System.out.println(errMessage);
        Window.alert(errMessage);
        owner.showLoading("");
    }

    //add the returned roots as top level folder nodes
    public final void onSuccess(Object result) { 
        String[] rt = (String[])result;
        // A null result leaves the tree empty with no alert, just as an empty array does.
        if (rt != null) {
            for (int i = 0; i < rt.length; i++) {
                TreeItem x = null;
                boolean isFile = false;
                String fnm = rt[i];
                SafeHtmlBuilder sb = new SafeHtmlBuilder();
                BrowserTreeItem ti;
                if (isFile) {
                    sb.appendHtmlConstant("<span class='fileNode'>");
                    sb.appendEscaped(fnm);
                    sb.appendHtmlConstant("</span>");
                    ti = new BrowserTreeItem(sb.toSafeHtml());
                    ti.setFile(true);
                } else {
                    sb.appendHtmlConstant("<span class='folderNode'>");
                    sb.appendEscaped(fnm);
                    sb.appendHtmlConstant("</span>");
                    ti = new BrowserTreeItem(sb.toSafeHtml());
                    ti.setFile(false);
                }
                if (x == null) {
                    owner.folderTree.addItem(ti);
                } else {
                    x.addItem(ti);
                }
            }
        }
        owner.showLoading("");
    }
}
