package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The stored versions of one file, as parallel arrays (one entry per version); no server here keeps versions.
 */
public class FileVersionHolder implements IsSerializable {
	private String fileName;
	private int[] versionIds = new int[0];
	private String[] dates = new String[0];
	private long[] sizes = new long[0];
	private String[] encryptionTypes = new String[0];
	private String[] comments = new String[0];

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public int getCount() { return versionIds.length; }
	public int[] getVersionIds() { return versionIds; }
	public String[] getDates() { return dates; }
	public long[] getSizes() { return sizes; }
	/** "" for a version stored unencrypted. */
	public String[] getEncryptionTypes() { return encryptionTypes; }
	public String[] getComments() { return comments; }
}
