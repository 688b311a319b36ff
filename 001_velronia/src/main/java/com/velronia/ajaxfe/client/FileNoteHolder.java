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

	public FileNoteHolder() { }

	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public long getCreatedOn() { return createdOn; }
	public void setCreatedOn(long createdOn) { this.createdOn = createdOn; }
	public long getLastModifiedOn() { return lastModifiedOn; }
	public void setLastModifiedOn(long lastModifiedOn) { this.lastModifiedOn = lastModifiedOn; }
	public void setHTML(boolean HTML) { this.HTML = HTML; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
}
