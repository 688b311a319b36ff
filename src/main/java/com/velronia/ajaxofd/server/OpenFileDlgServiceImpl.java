/*
 * Each RPC method hands FolderManager the current HTTP request, which it needs for its permission
 * check, along with the client's arguments. It returns the answer unchanged, so a refusal or an
 * invalid path reaches the browser as null.
 */
package com.velronia.ajaxofd.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.velronia.ajaxofd.client.OpenFileDlgService;

/**
 * GWT RPC endpoint of the remote folder picker; FolderManager does the work.
 */
public class OpenFileDlgServiceImpl extends RemoteServiceServlet implements OpenFileDlgService {
	private static final long serialVersionUID = 1L;

	@Override public String getFileSeparator() { return FolderManager.getInstance().getFileSeparator(getThreadLocalRequest()); }
	/**
	 * Root paths as the server's file system names them, such as "/" on Unix-like systems.
	 */
	@Override public String[] getRootNames() { return FolderManager.getInstance().getRootNames(getThreadLocalRequest()); }
	@Override public String[] getFolderNames(String path) { return FolderManager.getInstance().getFolderNames(getThreadLocalRequest(), path); }
	/**
	 * The filter is a file-name ending compared without case; null or empty lists every file.
	 */
	@Override public String[] getFileNames(String path, String filter) { return FolderManager.getInstance().getFileNames(getThreadLocalRequest(), path, filter); }
}
