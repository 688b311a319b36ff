package com.velronia.commons.util;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps file name extensions to MIME types: the entries added (e.g. from config/mimeTypes.txt)
 * first, then the JDK's table.
 */
public class MimeTypeMap {

	private final Map<String, String> types = new HashMap<>();

	/** Maps an extension such as "pdf" (case ignored) to a MIME type, replacing any earlier one. */
	public void add(String extension, String mimeType) {
		types.put(extension.toLowerCase(), mimeType.trim());
	}

	/** The MIME type for the file name's extension, or null when it is unknown. */
	public String getContentTypeFor(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = dot < 0 ? null : types.get(fileName.substring(dot + 1).toLowerCase());
		return type != null ? type : URLConnection.getFileNameMap().getContentTypeFor(fileName);
	}
}
