/*
 * A stored note as fetchFileNote returns it; FileExplorer reads only the note text, which it shows
 * in a message box or loads into the note input box, and it treats a null holder as an empty note.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The note stored for a file or folder.
 */
public class FileNoteHolder implements IsSerializable {
	private String author;
	private long createdOn;
	private long lastModifiedOn;
	private boolean HTML;
	private String note;

	public void setAuthor(String author) { this.author = author; }
	public void setCreatedOn(long createdOn) { this.createdOn = createdOn; }
	public void setLastModifiedOn(long lastModifiedOn) { this.lastModifiedOn = lastModifiedOn; }
	public void setHTML(boolean HTML) { this.HTML = HTML; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
}
