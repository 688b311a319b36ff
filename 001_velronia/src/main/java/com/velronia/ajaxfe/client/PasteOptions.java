package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Travels with every paste call. The server pastes what the session's clipboard holds (see cutOrCopy).
 * While resolved is false and a pasted name already exists in the target folder, the server pastes
 * nothing and returns these options with the conflicting names; the browser then decides per name
 * (replace or keep the existing file), sets resolved and pastes again.
 */
public class PasteOptions implements IsSerializable {
	private String[] conflictingFiles = new String[0];
	private boolean[] replace = new boolean[0];
	private boolean resolved;
	private boolean done;
	private String message;

	public PasteOptions() { }

	public String[] getConflictingFiles() { return conflictingFiles; }
	public void setConflictingFiles(String[] names) {
		conflictingFiles = names;
		replace = new boolean[names.length];
	}
	public boolean hasConflicts() { return conflictingFiles.length > 0; }

	/**
	 * Replaces (true) or keeps (false) every existing file and marks the conflicts as resolved.
	 */
	public void setReplaceAll(boolean value) {
		for (int i = 0; i < replace.length; i++) replace[i] = value;
		resolved = true;
	}

	/**
	 * true when the named file is listed as conflicting and marked to be replaced.
	 */
	public boolean isMarkedToReplace(String name) {
		for (int i = 0; i < conflictingFiles.length; i++)
			if (conflictingFiles[i].equals(name)) return replace[i];
		return false;
	}

	public boolean isResolved() { return resolved; }
	/** true once the server has pasted (the clipboard is done with). */
	public boolean isDone() { return done; }
	public void setDone(boolean done) { this.done = done; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
