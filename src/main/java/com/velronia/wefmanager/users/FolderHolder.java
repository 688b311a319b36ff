package com.velronia.wefmanager.users;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>A <code>FolderHolder</code> is a shared folder of the server: its key, display name and
 * path, whether every user may read or write it (a public folder), and who is told about uploads.</p>
 */
public class FolderHolder {
	private String pkName;
	private String sharedName;
	private String path;
	private boolean publicRead;
	private boolean publicWrite;
	/** NotificationBean entries: who is notified of transfers in this folder */
	private final List notifications = new ArrayList();

	public String getPkName() {
		return pkName;
	}

	public String getPkNameNeverNull() {
		return pkName == null ? "" : pkName;
	}

	public void setPkName(String pk) {
		pkName = pk;
	}

	public String getSharedName() {
		return sharedName;
	}

	public void setSharedName(String name) {
		sharedName = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String p) {
		path = p;
	}

	/** Nothing reads the creation time, so it is not kept. */
	public void setCreatedOn(long t) {
	}

	public boolean isPublicRead() {
		return publicRead;
	}

	public void setPublicRead(boolean b) {
		publicRead = b;
	}

	public boolean isPublicWrite() {
		return publicWrite;
	}

	public void setPublicWrite(boolean b) {
		publicWrite = b;
	}

	public List getNotifications() {
		return notifications;
	}

	/**
	 * Returns the path of <code>file</code> below this folder, e.g. "/docs/a.txt" for
	 * "<path>/docs/a.txt"; a file outside this folder gives its absolute path.
	 */
	public String getRelativePath(File file) {
		String root = new File(path).getAbsolutePath();
		String full = file.getAbsolutePath();
		if (full.startsWith(root)) {
			String rel = full.substring(root.length()).replace(File.separatorChar, '/');
			return rel.startsWith("/") ? rel : "/" + rel;
		}
		return full;
	}
}
