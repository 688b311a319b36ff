package com.velronia.ajaxofd.client;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.TreeItem;

// adds the folders returned by the service as tree items
final class FolderNamesCallback implements AsyncCallback {
    private AjaxOpenFileDlg owner = null;
    /**
     * The requested path, used only for the follow-up file request.
     */
    private final String folderPath;
    /** The folder item the request was made for; its children attach under it. */
    private final TreeItem item;
    FolderNamesCallback(AjaxOpenFileDlg a, String f) {
        owner = a;
        item = a.selectedItem;
        folderPath = f;
    }
    public final void onFailure(Throwable t) {
        String errMessage = t.getMessage();
        System.out.println(errMessage);
        Window.alert(errMessage);
        owner.showLoading("");
    }

    //add the returned names as folder nodes under the item the request was made for
    public final void onSuccess(Object result) {
        String[] rt = (String[])result;
        // A null result means the folder could not be listed. The user is told and the popup is
        // hidden.
        if (rt == null){
            Window.alert("Either specified path is invalid or you do not have permission to view this folder");
            owner.showLoading("");
            return;
        }
        for (int i = 0; i < rt.length; i++) {
            // Children attach under the item the request was made for, or at the tree root.
            TreeItem x = item;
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
        // Open the folder so its children show at once.
        if (item != null)
            item.setState(true);
        /* if showing files is enabled get the file list too */
        if (owner.showFiles)
            owner.service.getFileNames(folderPath, owner.fileFilter, new FileNamesCallback(owner, item));
        // The popup is hidden right after the file request is sent, not when it returns.
        owner.showLoading("");
    }
}
