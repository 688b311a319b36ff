package com.velronia.ajaxofd.contract;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether the request's user may run a command of the remote folder picker
 * ("getFileSeparator", "getRootNames", "getFolderNames", "getFileNames").
 */
public interface PermissionManager {
	boolean isHalaal(HttpServletRequest request, String command);
}
