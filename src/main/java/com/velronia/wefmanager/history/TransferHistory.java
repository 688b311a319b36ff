package com.velronia.wefmanager.history;

import com.velronia.wefmanager.audit.AuditLogger;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Appends every file transfer to &lt;dataFolder&gt;TransferHistory.log, one tab-separated line each:
 * time, direction (1 download, 2 upload), user, client address, status (1 done), size, path, comment.
 */
public final class TransferHistory {
	private static final TransferHistory instance = new TransferHistory();

	private TransferHistory() { }

	public static TransferHistory getInstance() {
		return instance;
	}

	public void addEntry(HttpServletRequest req, File file, int direction, String user, int status, Object src, String comment) {
		AuditLogger.append("TransferHistory.log", req, direction, user, status,
				file.length() + "\t" + file.getAbsolutePath() + "\t" + (comment == null ? "" : comment.replace('\t', ' ')));
	}
}
