package com.velronia.ajaxofd.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;

/* browse button's on click: builds and shows the remote folder dialog */
final class BrowseClickHandler implements ClickHandler {
    private AjaxOpenFileDlg owner = null;
    BrowseClickHandler(AjaxOpenFileDlg a) {
        owner = a;
    }
    public final void onClick(ClickEvent event) {
        event.preventDefault(); // disable default click handling
        // The dialog does not auto-hide and is modal, so it closes only through Ok or Cancel.
        final DialogBox dialog = new DialogBox(false, true);
        DockPanel mainDlg = new DockPanel();
        ScrollPanel treeHolder = new ScrollPanel();
        FlowPanel buttonHolder = new FlowPanel();
        final Button ok = new Button("Ok");
        Button cancel = new Button("Cancel");

        // Each click builds a new tree and stores it in the owner. Later callbacks add to
        // whichever tree is stored there.
        owner.folderTree = new Tree();
        owner.folderTree.addStyleName("ofdFolders");
        
        /* declare tree handler.*/
        owner.folderTree.addSelectionHandler(new TreeSelectionHandler(owner));
        
        // The popup is shown before the request and hidden again by RootNamesCallback.
        owner.showLoading("Fetch folders. Please wait...");
        // This call is asynchronous, so the roots arrive after the dialog below is already shown.
        owner.service.getRootNames(new RootNamesCallback(owner));

        dialog.setStyleName("ofdMainDialog");
        treeHolder.setStyleName("ofdFolderScroll");
        ok.setStyleName("dialogButton");
        cancel.setStyleName("dialogButton");
        buttonHolder.setStyleName("ofdButtonHolder");

        treeHolder.add(owner.folderTree);
        buttonHolder.add(ok);
        buttonHolder.add(cancel);

        // Tree on top, buttons underneath.
        mainDlg.add(treeHolder, DockPanel.NORTH);
        mainDlg.add(buttonHolder, DockPanel.SOUTH);

        dialog.setText("Remote Browser");
        dialog.setWidget(mainDlg);
        
        /* now we are ready to process Ok and Cancel buttons click events */
        ok.addClickHandler(new OkClickHandler(owner, dialog));
        cancel.addClickHandler(new CancelClickHandler(owner, dialog));
        
        /* position the dialog next to the "browse" button */
        dialog.showRelativeTo(owner.browseButton);
    }
}
