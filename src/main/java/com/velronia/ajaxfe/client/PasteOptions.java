package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Travels with every paste call. The server pastes what the session's clipboard holds (see cutOrCopy).
 * While resolved is false and a pasted name already exists in the target folder, the server pastes
 * nothing and returns these options with the conflicting names; the browser then replaces or keeps
 * them all, which sets resolved, and pastes again.
 */
public class PasteOptions implements IsSerializable {
	private String[] conflictingFiles = new String[0];
	private boolean replaceAll;
	private boolean resolved;
	private boolean done;
	private String message;

	public String[] getConflictingFiles() { return conflictingFiles; }
	public void setConflictingFiles(String[] names) { conflictingFiles = names; }
	public boolean hasConflicts() { return conflictingFiles.length > 0; }

	/**
	 * Replaces (true) or keeps (false) every existing file and marks the conflicts as resolved.
	 */
	public void setReplaceAll(boolean value) {
		replaceAll = value;
		resolved = true;
	}

	public boolean isReplaceAll() { return replaceAll; }
	public boolean isResolved() { return resolved; }
	/** true once the server has pasted (the clipboard is done with). */
	public boolean isDone() { return done; }
	public void setDone(boolean done) { this.done = done; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
