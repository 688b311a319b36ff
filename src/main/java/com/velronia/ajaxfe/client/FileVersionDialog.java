/*
 * Shows a modal dialog with one list row per version in a FileVersionHolder and a password field
 * for encrypted versions. openSelectedVersion, the Ok action, maps the selected row back to the
 * version id and encryption type by the same index. It opens an unencrypted version at once. For
 * an encrypted version it asks the explorer's service to verify the typed password against the
 * file's full path, passing a callback built with this dialog and the version id. openVersion
 * sends the browser to the file's download URL with the version id and password, then hides the
 * dialog.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Lists the stored versions of a file; Ok opens the selected one, after checking the password of an
 * encrypted version.
 */
public class FileVersionDialog extends DialogBox {
	/**
	 * Set to the explorer itself; openSelectedVersion uses it to ask for a selection.
	 */
	MessageHandler messageHandler;
	/**
	 * Read only when the selected version is encrypted.
	 */
	PasswordTextBox passwordBox = new PasswordTextBox();
	private final ListBox versionList = new ListBox();
	private final FileExplorer explorer;
	private final FileVersionHolder versions;
	private final String root;
	private final String folder;

	FileVersionDialog(FileExplorer explorer, String root, String folder, FileVersionHolder versions) {
		// Not auto-hidden and modal, so the dialog closes only through Ok or Close.
		super(false, true);
		this.explorer = explorer;
		this.messageHandler = explorer;
		this.root = root;
		this.folder = folder;
		this.versions = versions;
		// Row i describes array index i, for example "date (1024 bytes) encrypted comment";
		// openSelectedVersion depends on this matching order.
		for (int i = 0; i < versions.getCount(); i++) {
			String enc = versions.getEncryptionTypes()[i];
			// A null or empty type counts as unencrypted, the same test openSelectedVersion
			// applies.
			versionList.addItem(versions.getDates()[i] + " (" + versions.getSizes()[i] + " bytes)"
					+ (enc != null && enc.length() > 0 ? " encrypted" : "") + " " + versions.getComments()[i]);
		}
		// Clamped to 2..10 rows: 0 or 1 versions still show 2 rows, and 25 versions show 10 rows
		// with scrolling.
		versionList.setVisibleItemCount(Math.max(2, Math.min(10, versions.getCount())));
		VerticalPanel vp = new VerticalPanel();
		vp.add(versionList);
		vp.add(new Label("Password (encrypted versions):"));
		vp.add(passwordBox);
		setText("Versions of " + versions.getFileName());
		setWidget(InputBox.layout("Select a version to open.", vp, new Button("Ok", new FileVersionOkHandler(this)),
				new Button("Close", new FileVersionCloseHandler(this))));
	}

	/** The Ok action: opens the selected version, checking its password first when it is encrypted. */
	static void openSelectedVersion(FileVersionDialog d) {
		// -1 when nothing is selected, which includes an empty list.
		int i = d.versionList.getSelectedIndex();
		if (i < 0) {
			d.messageHandler.showMessage("Versions", "Please select a version.");
			return;
		}
		int id = d.versions.getVersionIds()[i];
		String enc = d.versions.getEncryptionTypes()[i];
		// Unencrypted versions are opened with an empty password.
		if (enc == null || enc.length() == 0)
			d.openVersion(id, "");
		else
			d.explorer.service.verifyEncryptionPassword(enc, d.root, FileExplorer.join(d.folder, d.versions.getFileName()),
					d.passwordBox.getText(), new PasswordCheckCallback(d, id));
	}

	/** Downloads the version through the download URL. */
	void openVersion(int fileId, String password) {
		// The password is query-encoded so characters such as '&' or '=' in it cannot split the
		// query.
		Window.Location.assign(explorer.fileUrl(versions.getFileName()) + "&version=" + fileId + "&password="
				+ URL.encodeQueryString(password));
		hide();
	}
}
