package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A sub folder of a mounting point; path is relative to the mounting point and starts with '/'.
 */
public class FolderHolder implements IsSerializable {
	private String name;
	private String path;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
}
