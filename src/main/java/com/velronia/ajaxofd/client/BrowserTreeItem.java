package com.velronia.ajaxofd.client;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.TreeItem;

/**
 * A folder or file node of the remote browser tree. File nodes are leaves: selecting them fetches
 * nothing.
 */
public class BrowserTreeItem extends TreeItem {
	private boolean file;

	public BrowserTreeItem(SafeHtml html) {
		super(html);
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public boolean isFile() {
		return file;
	}
}
