package com.velronia.ajaxfe.client;

/**
 * Choice of the FileReplaceDialog when pasted files already exist in the target folder.
 */
public interface PasteHandler {
	void pasteActionReplaceAllFiles(PasteOptions po);

	void pasteActionAbortExistingFiles(PasteOptions po);
}
