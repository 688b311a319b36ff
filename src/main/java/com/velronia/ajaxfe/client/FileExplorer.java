/*
 * Builds the explorer's widgets once the GWT module loads, then fetches the settings, which decide
 * the toolbar's buttons, and only after that the mounting points, the first of which opens at "/".
 * Every server call goes through the shared FileManServiceAsync proxy and answers into a Reply,
 * which turns failures into a message box. The fields root, folder, files and selection tie the
 * steps together: files matches the table's rows, and selection is taken from the ticks before a
 * dialog opens and read again when the dialog calls back. Changes answer through done(), which
 * reloads the file list and the open folder's tree item.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The file explorer: the logged-in user's mounting points, their folder tree and the file list of
 * the open folder, all through FileManService, and the actions on the ticked files. It goes into
 * the host page's element "explorer" (or the page body).
 */
public class FileExplorer implements EntryPoint, PromptBoxHandler, PublicLinkDialogHandler, InputBoxHandler, PasteHandler,
		MessageHandler, UploadHandler {
	/**
	 * The handler methods choose the server call by these ids: NEW_FOLDER, RENAME and ZIP in
	 * handlerAnswerAfterPrompt, and DELETE, NOTE and DOWNLOAD in inputBoxOkClicked.
	 */
	private static final int NEW_FOLDER = 1, RENAME = 2, ZIP = 3, DELETE = 4, DOWNLOAD = 5, NOTE = 6;
	/** The page of the upload widget, shown in the upload window's frame. */
	private static final String UPLOAD_PAGE = "AjaxFileUpload.jsp";
	/**
	 * Package-visible so that FileUploadStatusWindow polls the upload status through the same
	 * proxy.
	 */
	final FileManServiceAsync service = GWT.create(FileManService.class);
	/**
	 * Replaced by the server's settings when they arrive; until then every flag is false and every
	 * text is null.
	 */
	private ConfigParamHolder config = new ConfigParamHolder();
	/**
	 * Parallel to mountList's items, so openMount picks the key with the list's selected index.
	 */
	private MountingPoint[] mounts = new MountingPoint[0];
	/** Key of the open mounting point and the open folder in it ("/" is its top). */
	private String root;
	private String folder = "/";
	/**
	 * files[i] is shown in table row i + 1, because row 0 is the header; select reads the names
	 * through this offset.
	 */
	private FileHolder[] files = new FileHolder[0];
	/** The ticked names the open dialog acts on. */
	private String[] selection = new String[0];
	private final ListBox mountList = new ListBox();
	private final Tree tree = new Tree();
	private final FlexTable table = new FlexTable();
	private final FlowPanel toolbar = new FlowPanel();
	private final Label pathLabel = new Label();
	private final HTML statusLine = new HTML();

	/** Shows the server's error; an expired session asks the user to log in again. */
	abstract class Reply<T> implements AsyncCallback<T> {
		/**
		 * An expired session gets a fixed login link. Other messages are escaped because
		 * showMessage takes HTML, and String.valueOf turns a null message into the text "null".
		 */
		public void onFailure(Throwable caught) {
			if (caught instanceof AFEException && ((AFEException) caught).isSessionExpired())
				showMessage("Session expired", "Your session has expired. Please <a href='app'>log in</a> again.");
			else
				showMessage("Error", SafeHtmlUtils.htmlEscape(String.valueOf(caught.getMessage())));
		}
	}

	@Override
	public void onModuleLoad() {
		VerticalPanel left = new VerticalPanel();
		left.add(mountList);
		left.add(tree);
		VerticalPanel right = new VerticalPanel();
		right.add(toolbar);
		right.add(pathLabel);
		right.add(table);
		right.add(statusLine);
		HorizontalPanel main = new HorizontalPanel();
		main.add(left);
		main.add(right);
		left.setStyleName("afeFolders");
		right.setStyleName("afeMain");
		toolbar.setStyleName("afeToolbar");
		pathLabel.setStyleName("afePath");
		table.setStyleName("afeFiles");
		statusLine.setStyleName("afeStatus");
		// Falls back to the page body when the host page has no element with the id explorer.
		RootPanel host = RootPanel.get("explorer");
		(host != null ? host : RootPanel.get()).add(main);
		mountList.addChangeHandler(e -> openMount(mountList.getSelectedIndex()));
		// Opens the chosen folder and asks for its sub-folders only while the item has no
		// children, so a folder without sub-folders is asked for again on each selection.
		tree.addSelectionHandler(e -> {
			TreeItem item = e.getSelectedItem();
			navigate((String) item.getUserObject());
			if (item.getChildCount() == 0)
				loadFolders(item);
		});
		// The toolbar is built only inside this reply, because its optional buttons depend on the
		// settings.
		service.getConfigParameters(new Reply<ConfigParamHolder>() {
			public void onSuccess(ConfigParamHolder c) {
				if (c != null)
					config = c;
				if (config.getWindowTitle() != null)
					Window.setTitle(config.getWindowTitle());
				if (config.getUsageTip() != null)
					statusLine.setHTML(config.getUsageTip());
				buildToolbar();
				// trial over: the usage tip says so and no folder is shown
				if (config.getTrialPeriodOver() != 1)
					loadMounts();
			}
		});
	}

	private void buildToolbar() {
		// Parent path: for /a/b, lastIndexOf gives 2 and the result is /a; for /a it gives 0,
		// which Math.max raises to 1, so the result is /.
		button("Up", "Open the parent folder", () -> {
			if (!"/".equals(folder))
				navigate(folder.substring(0, Math.max(1, folder.lastIndexOf('/'))));
		});
		button("Refresh", "Reload the file list", this::refresh);
		button("New folder", "Create a folder here", () -> prompt(NEW_FOLDER, "New folder", "Name of the new folder:", ""));
		button("Rename", "Rename the ticked file or folder", () -> {
			if (select(true))
				prompt(RENAME, "Rename", "New name for <b>" + SafeHtmlUtils.htmlEscape(selection[0]) + "</b>:", selection[0]);
		});
		button("Delete", "Delete the ticked files and folders", () -> {
			if (select(false))
				new QuestionBox(this, DELETE, "Delete", "Delete the " + selection.length + " ticked item(s)?").center();
		});
		button("Cut", "Move the ticked items with the next paste", () -> cutOrCopy(true));
		button("Copy", "Copy the ticked items with the next paste", () -> cutOrCopy(false));
		// A fresh PasteOptions starts the paste; pasteReply may then open the conflict dialog,
		// which pastes again with the user's choice.
		button("Paste", "Paste the cut or copied items here", () -> service.paste(root, folder, new PasteOptions(), pasteReply));
		button("Zip", "Zip the ticked items into one file", () -> {
			if (select(false))
				prompt(ZIP, "Zip", "Name of the zip file:", "files.zip");
		});
		button("Unzip", "Unzip the ticked zip file here", () -> {
			if (select(true))
				service.unzipFiles(root, folder, selection[0], done());
		});
		button("Download", "Download the ticked files", this::download);
		button("Upload", "Upload files into this folder", () -> new FileUploadStatusWindow(this, UPLOAD_PAGE).center());
		if (config.isAllowFileNote())
			button("Note", "Read or write the note of the ticked file", this::editNote);
		if (config.isAllowVersioning())
			button("Versions", "Open an earlier version of the ticked file", () -> {
				if (select(true))
					service.fetchFileVersions(root, folder, selection[0], new Reply<FileVersionHolder>() {
						public void onSuccess(FileVersionHolder v) {
							if (v == null || v.getCount() == 0)
								showMessage("Versions", "No earlier versions are stored for this file.");
							else
								new FileVersionDialog(FileExplorer.this, root, folder, v).center();
						}
					});
			});
		if (config.isAllowPublicLinks()) {
			button("Download link", "Send a link to download the ticked files without logging in", () -> publicLink(false));
			button("Upload link", "Send a link to upload into this folder without logging in", () -> publicLink(true));
		}
	}

	/**
	 * Buttons are appended in call order, so the toolbar shows them in the order buildToolbar adds
	 * them.
	 */
	private void button(String text, String title, Command action) {
		Button b = new Button(text, (ClickHandler) e -> action.execute());
		b.setTitle(title);
		b.setStyleName("dialogButton");
		toolbar.add(b);
	}

	private void loadMounts() {
		service.getMountingPoints(new Reply<MountingPoint[]>() {
			public void onSuccess(MountingPoint[] list) {
				// A null list is read as a lost login and an empty one as nothing shared; in both
				// cases no mounting point opens and root stays null, so refresh sends nothing.
				if (list == null || list.length == 0) {
					showMessage("No folders", list == null ? "Please <a href='app'>log in</a> again." : "No folder is shared with you.");
					return;
				}
				mounts = list;
				for (int i = 0; i < list.length; i++)
					mountList.addItem(list[i].getLabel());
				openMount(0);
			}
		});
	}

	/**
	 * Resets the tree to one top item whose path is "/", loads its sub-folders and lists the
	 * mounting point's top folder.
	 */
	private void openMount(int index) {
		root = mounts[index].getKey();
		tree.clear();
		TreeItem top = tree.addTextItem(mounts[index].getLabel());
		top.setUserObject("/");
		loadFolders(top);
		navigate("/");
	}

	/**
	 * Each tree item keeps its folder path as its user object; the reply replaces the item's
	 * children and opens it without firing open events.
	 */
	private void loadFolders(final TreeItem item) {
		service.getFolders(root, (String) item.getUserObject(), new Reply<FolderHolder[]>() {
			public void onSuccess(FolderHolder[] list) {
				item.removeItems();
				for (int i = 0; list != null && i < list.length; i++)
					item.addTextItem(list[i].getName()).setUserObject(list[i].getPath());
				item.setState(true, false);
			}
		});
	}

	private void navigate(String path) {
		folder = path;
		// The label is the selected mount's label followed by the path, e.g. Projects/a/b.
		pathLabel.setText(mountList.getItemText(mountList.getSelectedIndex()) + path);
		refresh();
	}

	/** Lists the open folder again. */
	void refresh() {
		// Before a mounting point opens there is no root, so no request is sent.
		if (root == null)
			return;
		service.getFiles(root, folder, "name", new Reply<FileHolder[]>() {
			public void onSuccess(FileHolder[] list) {
				showFiles(list == null ? new FileHolder[0] : list);
			}
		});
	}

	private void showFiles(FileHolder[] list) {
		files = list;
		table.removeAllRows();
		String[] head = {"", "Name", "Size", "Modified", ""};
		for (int c = 0; c < head.length; c++)
			table.setText(0, c, head[c]);
		table.getRowFormatter().setStyleName(0, "afeHeader");
		for (int i = 0; i < list.length; i++) {
			final FileHolder f = list[i];
			// Column 0 holds the check box that select reads for this row.
			table.setWidget(i + 1, 0, new CheckBox());
			HorizontalPanel name = new HorizontalPanel();
			if (f.getImagePath() != null)
				name.add(new Image(f.getImagePath()));
			Anchor open = new Anchor(f.getName());
			open.setTitle(f.isDirectory() ? "Open this folder" : "Download this file");
			// A folder opens inside the explorer; a file is fetched by sending the browser to its
			// download URL.
			open.addClickHandler(e -> {
				if (f.isDirectory())
					navigate(join(folder, f.getName()));
				else
					Window.Location.assign(fileUrl(f.getName()));
			});
			name.add(open);
			table.setWidget(i + 1, 1, name);
			table.setText(i + 1, 2, f.getSizeText());
			table.setText(i + 1, 3, f.getLastModifiedText());
			if (f.isHasNote()) {
				Anchor note = new Anchor("note");
				note.addClickHandler(e -> service.fetchFileNote(root, folder, f.getName(), true, new Reply<FileNoteHolder>() {
					public void onSuccess(FileNoteHolder n) {
						showMessage("Note on " + SafeHtmlUtils.htmlEscape(f.getName()), n == null ? "" : n.getNote());
					}
				}));
				table.setWidget(i + 1, 4, note);
			}
		}
	}

	/** Takes the ticked names as the selection; false (and a message) when the count does not fit. */
	private boolean select(boolean exactlyOne) {
		List<String> names = new ArrayList<String>();
		// Row r shows files[r - 1], because row 0 is the header.
		for (int r = 1; r < table.getRowCount(); r++)
			if (((CheckBox) table.getWidget(r, 0)).getValue())
				names.add(files[r - 1].getName());
		selection = names.toArray(new String[0]);
		// && binds tighter than ||, so no ticks always fails, and with exactlyOne two or more
		// ticks fail too.
		if (selection.length == 0 || exactlyOne && selection.length != 1) {
			showMessage("Select", exactlyOne ? "Please tick one file or folder." : "Please tick at least one file or folder.");
			return false;
		}
		return true;
	}

	private void prompt(int id, String title, String text, String initialText) {
		PromptBox box = new PromptBox(this, false, id, title, text, initialText, false);
		box.center();
		box.assignFocus();
	}

	/** Shows the answer of a change (an empty answer means done) and lists the folder (and its tree item's sub-folders) again. */
	private Reply<String> done() {
		return new Reply<String>() {
			public void onSuccess(String msg) {
				if (msg != null && msg.length() > 0)
					showMessage("Explorer", SafeHtmlUtils.htmlEscape(msg));
				refresh();
				// Only the open folder's tree item is reloaded, found from the top item; when the
				// tree does not show it, only the list is reloaded.
				TreeItem open = tree.getItemCount() > 0 ? find(tree.getItem(0)) : null;
				if (open != null)
					loadFolders(open);
			}
		};
	}

	/** The tree item of the open folder at or below item; null when the tree does not show it. */
	private TreeItem find(TreeItem item) {
		// Depth-first search that matches the stored path exactly, so /a and /a/ are different
		// folders.
		if (folder.equals(item.getUserObject()))
			return item;
		for (int i = 0; i < item.getChildCount(); i++) {
			TreeItem t = find(item.getChild(i));
			if (t != null)
				return t;
		}
		return null;
	}

	private void cutOrCopy(final boolean cut) {
		if (select(false))
			service.cutOrCopy(cut, root, folder, selection, new Reply<String>() {
				public void onSuccess(String msg) {
					statusLine.setText(msg != null && msg.length() > 0 ? msg
							: selection.length + " item(s) " + (cut ? "cut" : "copied") + ". Open the target folder and click Paste.");
				}
			});
	}

	private final Reply<PasteOptions> pasteReply = new Reply<PasteOptions>() {
		public void onSuccess(PasteOptions po) {
			// Unresolved conflicts open FileReplaceDialog, whose choice comes back through the two
			// paste methods below; otherwise the paste's message goes through done() like any
			// other change.
			if (po != null && po.hasConflicts() && !po.isResolved())
				new FileReplaceDialog(FileExplorer.this, po).center();
			else
				done().onSuccess(po == null ? null : po.getMessage());
		}
	};

	@Override
	public void pasteActionReplaceAllFiles(PasteOptions po) {
		service.paste(root, folder, po, pasteReply);
	}

	@Override
	public void pasteActionAbortExistingFiles(PasteOptions po) {
		// Keep existing: replaceAll is cleared before the same options are sent again.
		po.setReplaceAll(false);
		service.paste(root, folder, po, pasteReply);
	}

	private void download() {
		if (!select(false))
			return;
		for (FileHolder f : files)
			if (selection.length == 1 && f.getName().equals(selection[0]) && !f.isDirectory()) {
				Window.Location.assign(fileUrl(selection[0]));
				return;
			}
		// Several files or a folder: the server asks first, then zips them for one download.
		service.downloadPreReqQuestion(root, folder, selection, new Reply<String>() {
			public void onSuccess(String question) {
				// Text starting with ERROR is shown escaped; any other text is the question, and
				// OK on it leads to inputBoxOkClicked with DOWNLOAD.
				if (question.startsWith("ERROR"))
					showMessage("Download", SafeHtmlUtils.htmlEscape(question));
				else
					new QuestionBox(FileExplorer.this, DOWNLOAD, "Download", question).center();
			}
		});
	}

	private void editNote() {
		if (select(true))
			service.fetchFileNote(root, folder, selection[0], false, new Reply<FileNoteHolder>() {
				public void onSuccess(FileNoteHolder n) {
					new InputBox(FileExplorer.this, NOTE, "Note", "Note on <b>" + SafeHtmlUtils.htmlEscape(selection[0]) + "</b>:",
							n == null ? "" : n.getNote()).showAndFocus();
				}
			});
	}

	private void publicLink(boolean upload) {
		// An upload link targets the open folder, so the selection is emptied rather than taken
		// from the ticks.
		if (upload)
			selection = new String[0];
		else if (!select(false))
			return;
		new PublicLinkDialog(this, upload, upload ? config.getDefaultSubjectUpload() : config.getDefaultSubjectDownload(),
				config.getPubLinkExpIndex(), config.isNotifyCreator()).center();
	}

	@Override
	public void publicLinkDialogClosed(boolean forUpload, int expiryDays, boolean internet, String endUserName, String endUserEmail,
			String ccEmail, String subject, String comment, String password, boolean notify) {
		// Sends the selection that publicLink set when the dialog opened.
		service.generatePublicLink(root, folder, selection, forUpload, expiryDays, internet, endUserName, endUserEmail, ccEmail, subject,
				comment, password, notify, new Reply<String>() {
					public void onSuccess(String msg) {
						showMessage("Public link", msg == null ? "" : msg);
					}
				});
	}

	@Override
	public void handlerAnswerAfterPrompt(String text, boolean flag, int promptId) {
		// Blank answers are ignored, and names are sent trimmed.
		if (text == null || text.trim().length() == 0)
			return;
		if (promptId == NEW_FOLDER)
			service.newFolder(root, folder, text.trim(), done());
		else if (promptId == RENAME)
			service.rename(root, folder, selection[0], text.trim(), done());
		else if (promptId == ZIP)
			service.zipFiles(root, folder, text.trim(), selection, done());
	}

	@Override
	public void inputBoxOkClicked(int idx, String text) {
		if (idx == DELETE)
			service.deleteFile(root, folder, selection, done());
		else if (idx == NOTE)
			service.setFileNote(root, folder, selection[0], text, done());
		else if (idx == DOWNLOAD)
			service.downloadPreReqAnswer(root, 1, new Reply<String>() {
				public void onSuccess(String answer) {
					// The answer is the URL of the zip, or the reason there is none.
					if (answer.startsWith("ERROR"))
						showMessage("Download", SafeHtmlUtils.htmlEscape(answer));
					else
						Window.Location.assign(answer);
				}
			});
	}

	@Override
	public void inputBoxCancelClicked(int idx) {
		statusLine.setText("Cancelled.");
	}

	@Override
	public void showMessage(String title, String msg) {
		new SynMessageBox(title, msg).center();
	}

	@Override
	public void abortUploads(String ids) {
		// The ids are passed on as the upload window gives them.
		service.abortUploads(root, folder, ids, new Reply<Void>() {
			public void onSuccess(Void v) {
				statusLine.setText("Upload aborted.");
			}
		});
	}

	/** The download URL of a file in the open folder. */
	String fileUrl(String name) {
		// For root R, folder /a and name b.txt, the result is downloadUrl + encode("R/a/b.txt").
		return config.getDownloadUrl() + URL.encodeQueryString(root + join(folder, name));
	}

	static String join(String folder, String name) {
		// "/" and x give /x; "/a" and x give /a/x, so the top folder gets no double slash.
		return folder.endsWith("/") ? folder + name : folder + "/" + name;
	}
}
