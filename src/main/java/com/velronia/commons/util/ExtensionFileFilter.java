package com.velronia.commons.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts files whose names end with one of the added extensions (case ignored).
 */
public class ExtensionFileFilter implements FilenameFilter {

	private final List<String> extensions = new ArrayList<>();

	/** Adds an extension such as ".zip". */
	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	@Override
	public boolean accept(File dir, String name) {
		String n = name.toLowerCase();
		for (String e : extensions) {
			if (n.endsWith(e)) {
				return true;
			}
		}
		return false;
	}
}
