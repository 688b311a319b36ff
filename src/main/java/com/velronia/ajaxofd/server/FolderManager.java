package com.velronia.ajaxofd.server;

import com.velronia.ajaxofd.contract.PermissionManager;

import java.io.File;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

/**
 * Lists the server's file system for the remote folder picker. Every call first asks the
 * permission manager; a refused call, like an invalid path, answers null.
 */
public final class FolderManager {
	private static final FolderManager instance = new FolderManager();
	private PermissionManager permissionManager;

	private FolderManager() { }

	public static FolderManager getInstance() {
		return instance;
	}

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public String getFileSeparator(HttpServletRequest req) {
		return permissionManager.isHalaal(req, "getFileSeparator") ? File.separator : null;
	}

	public String[] getRootNames(HttpServletRequest req) {
		if (!permissionManager.isHalaal(req, "getRootNames")) return null;
		File[] roots = File.listRoots();
		String[] names = new String[roots.length];
		for (int i = 0; i < roots.length; i++) names[i] = roots[i].getPath();
		return names;
	}

	public String[] getFolderNames(HttpServletRequest req, String path) {
		return permissionManager.isHalaal(req, "getFolderNames") ? list(path, true, null) : null;
	}

	/** filter: a file name ending such as ".txt" (case ignored); null or "" lists every file. */
	public String[] getFileNames(HttpServletRequest req, String path, String filter) {
		return permissionManager.isHalaal(req, "getFileNames") ? list(path, false, filter) : null;
	}

	private static String[] list(String path, boolean folders, String filter) {
		if (path == null || path.length() == 0) return null;
		File[] files = new File(path).listFiles();
		if (files == null) return null;
		String ending = filter == null ? "" : filter.toLowerCase();
		return Arrays.stream(files)
				.filter(f -> folders ? f.isDirectory() : f.isFile() && f.getName().toLowerCase().endsWith(ending))
				.map(File::getName).sorted(String.CASE_INSENSITIVE_ORDER).toArray(String[]::new);
	}
}
