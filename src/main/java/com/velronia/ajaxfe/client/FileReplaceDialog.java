package com.velronia.ajaxfe.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;

/**
 * Shown when pasted files already exist in the target folder: replace them all, or keep the
 * existing ones and paste only the rest.
 */
public class FileReplaceDialog extends DialogBox {
	PasteHandler pasteHandler;

	public FileReplaceDialog(PasteHandler pasteHandler, PasteOptions po) {
		super(false, true);
		this.pasteHandler = pasteHandler;
		StringBuilder sb = new StringBuilder("These files already exist in the target folder:<ul>");
		for (String name : po.getConflictingFiles())
			sb.append("<li>").append(SafeHtmlUtils.htmlEscape(name)).append("</li>");
		setText("Files exist");
		setWidget(InputBox.layout(sb.append("</ul>").toString(), null, new Button("Replace all", new ReplaceAllClickHandler(this, po)),
				new Button("Keep existing", new AbortExistingClickHandler(this, po))));
	}

	/** Marks every conflicting file to be replaced. */
	void markAllToReplace(PasteOptions po) {
		po.setReplaceAll(true);
	}
}
