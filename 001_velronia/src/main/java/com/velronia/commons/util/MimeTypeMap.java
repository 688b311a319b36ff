package com.velronia.commons.util;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps file name extensions to MIME types: the entries added (e.g. from config/mimeTypes.txt)
 * first, then a built-in table, then the JDK's table.
 */
public class MimeTypeMap {

	private static final String[] DEFAULTS = { "html", "text/html", "htm", "text/html", "css", "text/css",
			"js", "application/javascript", "json", "application/json", "txt", "text/plain", "csv", "text/csv",
			"xml", "application/xml", "pdf", "application/pdf", "zip", "application/zip", "gz", "application/gzip",
			"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
			"svg", "image/svg+xml", "ico", "image/x-icon", "mp3", "audio/mpeg", "mp4", "video/mp4",
			"doc", "application/msword", "xls", "application/vnd.ms-excel", "ppt", "application/vnd.ms-powerpoint",
			"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
			"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" };

	private final Map<String, String> types = new HashMap<>();

	public MimeTypeMap() {
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			types.put(DEFAULTS[i], DEFAULTS[i + 1]);
		}
	}

	/** Maps an extension ("pdf" or ".pdf", case ignored) to a MIME type, replacing any earlier one. */
	public void add(String extension, String mimeType) {
		String e = extension.trim().toLowerCase();
		types.put(e.startsWith(".") ? e.substring(1) : e, mimeType.trim());
	}

	/** The MIME type for the file name's extension, or null when it is unknown. */
	public String getContentTypeFor(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = dot < 0 ? null : types.get(fileName.substring(dot + 1).toLowerCase());
		return type != null ? type : URLConnection.getFileNameMap().getContentTypeFor(fileName);
	}
}
