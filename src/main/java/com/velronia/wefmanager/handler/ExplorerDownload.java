package com.velronia.wefmanager.handler;

import com.velronia.ajaxfe.client.AFEException;
import com.velronia.ajaxfe.server.DefaultFileManagerServer;
import com.velronia.ajaxfe.server.FileManager;
import com.velronia.sradef.handler.FileDownload;
import com.velronia.wefmanager.history.TransferHistory;

import java.io.File;

/**
 * The explorer's download (operation dn). fn is a mounting point key (ending in '$') followed by
 * the file's path, checked as the explorer's calls are; preview=true sends the file inline.
 * zip=NAME sends the zip that the explorer's multiple-file download made for this session (its files
 * are recorded when the zip is made).
 */
public class ExplorerDownload extends FileDownload {

	@Override
	public boolean handle() {
		String user = worker.getLabel() == null ? "--UnknownUser--" : worker.getLabel();
		String zipName = request.getParameter("zip");
		if (zipName != null) {
			File zip = (File) request.getSession().getAttribute(DefaultFileManagerServer.DOWNLOAD_ZIP);
			if (zip == null || !zip.getName().equals(zipName)) {
				displayError("Error", "Requested file not found");
				return true;
			}
			serveFile(zip, true, "Files.zip");
			return true;
		}
		String fn = request.getParameter("fn");
		int i = fn == null ? -1 : fn.indexOf('$');
		if (i <= 0) {
			displayError("Error", "A required parameter is missing");
			return true;
		}
		try {
			DefaultFileManagerServer server = (DefaultFileManagerServer) FileManager.getInstance().getServer();
			File f = server.resolve(request, fn.substring(0, i + 1), fn.substring(i + 1), false);
			if (!f.isFile()) {
				displayError("Error", "Requested file not found");
				return true;
			}
			if (serveFile(f, !"true".equals(request.getParameter("preview"))))
				TransferHistory.getInstance().addEntry(request, f, 1, user, 1, this, null);
		} catch (AFEException e) {
			displayError("Error", e.getMessage());
		}
		return true;
	}
}
