/*
 * Receives the file names listed for one folder and hangs each under the tree item the request was
 * made for, or at the tree root when that item is null. The folder callback creates it only when
 * file display is on, after adding the subfolders, so files come after them. Each name is escaped
 * inside a fileNode span and flagged as a file.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.TreeItem;

final class FileNamesCallback implements AsyncCallback{
    private AjaxOpenFileDlg owner = null;
    private final TreeItem item;
    FileNamesCallback(AjaxOpenFileDlg a, TreeItem t) {
        owner = a;
        item = t;
    }
    public final void onFailure(Throwable t) {
        String errMessage = t.getMessage();
        System.out.println(errMessage);
        Window.alert(errMessage);
    }

    //add the returned names as file nodes under the item the request was made for
    public final void onSuccess(Object result) { 
        String[] rt = (String[])result;
        // A null array is taken as a missing or unreadable folder: the user is alerted, the popup
        // hidden and nothing added.
        if (rt == null){
            Window.alert("Either specified path is invalid or you do not have permission to view this folder");
            owner.showLoading("");
            return;
        }
        for (int i = 0; i < rt.length; i++) {
            // Items go under the folder requested. With no folder they go to the tree root.
            TreeItem x = item;
            boolean isFile = true;
            String fnm = rt[i];
            SafeHtmlBuilder sb = new SafeHtmlBuilder();
            BrowserTreeItem ti;
            if (isFile) {
                sb.appendHtmlConstant("<span class='fileNode'>");
                // Escaping keeps a name such as a<b from being read as markup.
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
        owner.showLoading("");
    }
}
