package com.velronia.ajaxofd.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

public class AjaxOpenFileDlg implements EntryPoint {

	Button							browseButton;
	TextBox							pathBox;
	Tree							folderTree;
	TreeItem						selectedItem				= null;
	PopupPanel						loadingPopup				= null;
	private Label					loadingLabel				= new Label("Loading. Please wait...");
	/**
	 * This default is used until the service's getFileSeparator reply arrives. Paths built before
	 * that use "/".
	 */
	String							fileSeparator				= "/";
	boolean							showFiles					= false;
	String                          fileFilter                  = "";

	final OpenFileDlgServiceAsync service = GWT.create(OpenFileDlgService.class);

	/*
	 * start with the given item and walk up the tree generating the path
	 * relative to the root of the tree that it appears in. Then return that
	 * value
	 */
	String getItemPath(TreeItem x) {
		if (x.getParentItem() == null)
			return x.getText();

		String s = getItemPath(x.getParentItem());
		if (s.endsWith(fileSeparator))
			return s + x.getText();
		else
			return s + fileSeparator + x.getText();
	}

	/*
	 * This is the entry point method. put the browse button and path textbox on
	 * the screen
	 */

	@Override
	public void onModuleLoad() {
		browseButton = new Button("Browse");
		pathBox = new TextBox();
		pathBox.setText(""); 

		Element defaultPathElement = null;
		String pathString;
		// The initial path is read from the value attribute of the element with id
		// defaultPathValue. Without that element the box stays empty.
		if ( (defaultPathElement = DOM.getElementById("defaultPathValue")) != null)
		    if ( (pathString = defaultPathElement.getAttribute("value")) != null)
		        pathBox.setText(pathString);

		pathBox.setStyleName("ofdPathText");
		pathBox.setName("selectedPath");
		

		browseButton.setStyleName("dialogButton");
		browseButton.setTitle("Click here to browse the for remote folders");

		// get os independant file separator
	    service.getFileSeparator(new FileSeparatorCallback(this));

		// The host page must contain elements with the ids path and browse.
		RootPanel.get("path").add(pathBox);
		RootPanel.get("browse").add(browseButton);
		pathBox.setFocus(true);
		
		/* see if calling form set the showfiles flag. A hidden field called showFiles acts as flag */
		Element showFilesElement;
		// Only whether the hidden showFiles field yields a non-null value matters. Its content is
		// never compared.
		if ((showFilesElement = DOM.getElementById("showFiles")) != null)
		    if (new ExistingHidden(showFilesElement).getValue() != null)
		        showFiles = true;
		
        /* declare button's click handler */

        browseButton.setTitle("Click here to select a folder");
		browseButton.addClickHandler(new BrowseClickHandler(this));
	}

	/**
	 * An empty message hides the popup and any other text shows it. msg must not be null.
	 */
	void showLoading(String msg) {
		if (loadingPopup == null) {
			// The popup is built once and reused. It does not auto-hide and is modal, so it stays
			// until showLoading("") is called.
			loadingPopup = new PopupPanel(false, true);
			Grid grid = new Grid(1, 2);
			grid.setWidget(0, 0, new Image("images/loading.gif"));
			grid.setWidget(0, 1, loadingLabel);
			loadingPopup.setWidget(grid);
		}
		if (msg.isEmpty())
			loadingPopup.hide();
		else {
			loadingLabel.setText(msg);
			loadingPopup.setPopupPositionAndShow(new DialogPositionCallback(this));
		}
	}
}
