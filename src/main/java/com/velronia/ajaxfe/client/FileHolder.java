/*
 * One listed file or folder as getFiles returns it. FileExplorer shows the name, sizeText,
 * lastModifiedText and the optional icon, and uses directory to choose between opening and
 * downloading. It adds a note link when hasNote is set.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One entry of a folder listing.
 */
public class FileHolder implements IsSerializable {
	private String name;
	private boolean directory;
	private long size;
	private String sizeText;
	private String lastModifiedText;
	/**
	 * Null means the row shows no icon.
	 */
	private String imagePath;
	private boolean hasNote;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public boolean isDirectory() { return directory; }
	public void setDirectory(boolean directory) { this.directory = directory; }
	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	public String getSizeText() { return sizeText; }
	public void setSizeText(String sizeText) { this.sizeText = sizeText; }
	public String getLastModifiedText() { return lastModifiedText; }
	public void setLastModifiedText(String lastModifiedText) { this.lastModifiedText = lastModifiedText; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public boolean isHasNote() { return hasNote; }
	public void setHasNote(boolean hasNote) { this.hasNote = hasNote; }
}
