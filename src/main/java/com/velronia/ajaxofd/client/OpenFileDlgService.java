package com.velronia.ajaxofd.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The remote folder picker's RPC service (servlet ajaxofd.server.OpenFileDlgServiceImpl at &lt;module base&gt;/folders).
 * The lists are null when the path is invalid or the caller may not browse.
 */
@RemoteServiceRelativePath("folders")
public interface OpenFileDlgService extends RemoteService {
	String getFileSeparator();
	String[] getRootNames();
	String[] getFolderNames(String path);
	String[] getFileNames(String path, String filter);
}
