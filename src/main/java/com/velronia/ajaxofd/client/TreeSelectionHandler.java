/*
 * Records the chosen tree item on the owner and, for a folder with no children yet, asks the
 * service for its subfolders by the item's full path. File items are recorded as selected but not
 * fetched. FolderNamesCallback attaches the reply under this same item.
 */
package com.velronia.ajaxofd.client;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TreeItem;

final class TreeSelectionHandler implements SelectionHandler { 
    private AjaxOpenFileDlg owner = null;
    TreeSelectionHandler(AjaxOpenFileDlg a) { 
        owner = a;
    }
    @Override
    public final void onSelection(SelectionEvent event) {
        // Reselecting the current item does nothing, so clicking it again never refetches.
        if (event.getSelectedItem() != owner.selectedItem) { // new selection
            owner.selectedItem = (TreeItem)event.getSelectedItem();
            if (owner.selectedItem instanceof BrowserTreeItem) {
                BrowserTreeItem sl = (BrowserTreeItem)owner.selectedItem;
                if (sl.isFile()) {
                    return; // file node. or just leaf node
                }
            }
            
            if (owner.selectedItem == null) {
                Window.alert("No tree node is selected.");
                return;
            }
            // A folder whose children are already listed is not fetched again.
            if (owner.selectedItem.getChildCount() > 0)
                return;
            owner.showLoading("Fetch folders. Please wait...");
            final String path = owner.getItemPath(owner.selectedItem);
            owner.service.getFolderNames(path, new FolderNamesCallback(owner, path));
        }
    }
}
