/*
 * An immutable record of one note, its author and two timestamps. The constructor stores all four
 * values and the getters only read them.
 */
package com.velronia.commons.comments;

/**
 * The note attached to one file. Times are in ms since 1970.
 */
public class FileComment {

	private final String author;
	private final String note;
	private final long createdOn;
	private final long lastModifiedOn;

	/**
	 * Nothing is checked here, so a null author or note is stored as given.
	 */
	public FileComment(String author, String note, long createdOn, long lastModifiedOn) {
		this.author = author;
		this.note = note;
		this.createdOn = createdOn;
		this.lastModifiedOn = lastModifiedOn;
	}

	public String getAuthor() {
		return author;
	}

	public String getNote() {
		return note;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public long getLastModifiedOn() {
		return lastModifiedOn;
	}
}
