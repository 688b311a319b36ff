/*
 * Serves a public link without login. handle finds the link by id and applies a password gate that
 * the session remembers. Then, going by the link's upload flag and st, it runs an upload, sends
 * one file or lists the files. upload must set its session and request attributes before the
 * worker's up operation runs.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.handler.FileDownload;
import com.velronia.wefmanager.history.TransferHistory;
import com.velronia.wefmanager.util.PublicLink;
import com.velronia.wefmanager.util.PublicLinkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a public link (operation pubopp, no login): id names the link. A download link lists its
 * files and sends one with st=dl&amp;fn=NAME; an upload link shows a form whose multipart POST
 * (st=up) runs the upload operation into the link's folder. A link made with a password first asks
 * for it (pwd).
 */
public class PublicLinkOpener extends FileDownload {

	@Override
	public boolean handle() {
		String id = request.getParameter("id");
		PublicLink link = PublicLinkManager.getInstance().findLink(id);
		if (link == null) {
			displayError("Link not available", "This link does not exist or has expired.");
			return true;
		}
		request.setAttribute("linkId", id);
		request.setAttribute("recipientName", link.getRecipientName());
		String passKey = "PublicLinkPass_" + id;
		// A nonzero getLimit is compared with the hashCode of pwd. Once they match, the pass flag
		// stored in the session skips this check on later requests for the same link id.
		if (link.getLimit() != 0 && request.getSession().getAttribute(passKey) == null) {
			String pwd = request.getParameter("pwd");
			if (pwd == null || pwd.hashCode() != link.getLimit()) {
				// A missing pwd just shows the form again; a wrong one also shows the error.
				if (pwd != null) request.setAttribute("errorMsg", "Incorrect password");
				dispatchToJsp("PublicLinkPassword.jsp");
				return true;
			}
			request.getSession().setAttribute(passKey, Boolean.TRUE);
		}
		String st = request.getParameter("st");
		if (link.isUpload()) {
			// The upload page is shown after an upload too, carrying the infoMsg that upload sets.
			if ("up".equals(st)) upload(link);
			dispatchToJsp("PublicUpload.jsp");
		} else if ("dl".equals(st)) {
			download(link, request.getParameter("fn"));
		} else {
			List<String[]> files = new ArrayList<String[]>();
			for (Object o : link.getFiles()) {
				File f = (File) o;
				// Files no longer on disk are left out; each entry is the name and the size in
				// bytes.
				if (f.isFile()) files.add(new String[] { f.getName(), String.valueOf(f.length()) });
			}
			File zip = link.findZipFile();
			request.setAttribute("files", files);
			request.setAttribute("zipName", zip == null ? null : zip.getName());
			dispatchToJsp("PublicDownload.jsp");
		}
		return true;
	}

	private void download(PublicLink link, String name) {
		File zip = link.findZipFile();
		File file = null;
		// A name counts only when it is in the link's file list or equals its zip's name. Anything
		// else, or a null fn, ends in the not-found error.
		if (name != null && (link.getFileNames().contains(name) || (zip != null && zip.getName().equals(name))))
			file = new File(link.getPath(), name);
		if (file == null || !file.isFile()) {
			displayError("Error", "Requested file not found");
			return;
		}
		// When serveFile reports failure, nothing is logged and no mail is sent.
		if (!serveFile(file, true)) return;
		TransferHistory.getInstance().addEntry(request, file, 1, "PublicLink:" + link.getCreator(), 1, this, link.getRecipientEmail());
		String creatorEmail = link.getCreatorEmail();
		// Notifying needs a nonempty creator address. A mail failure is only logged, because the
		// file has already been sent.
		if (link.isNotify() && creatorEmail.length() > 0) {
			try {
				getMailer("").sendMail(creatorEmail, "", "", "Public link used: " + name, name + " was downloaded from " + request.getRemoteAddr()
						+ " through the public link you sent to " + link.getRecipientName() + " " + link.getRecipientEmail() + ".");
			} catch (VelroniaException e) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to notify " + creatorEmail + ". " + e.getMessage(), e);
			}
		}
	}

	/** Runs the upload operation into the link's folder on behalf of the link's creator. */
	private void upload(PublicLink link) {
		// These attributes make the up operation write into the link's folder and mount point as
		// the link's creator, without a login.
		request.getSession().setAttribute("CurrentPathValue", new File(link.getPath()).getAbsolutePath());
		request.getSession().setAttribute("CurrentMountingPoint", link.getMountPoint());
		request.getSession().setAttribute("PLC_USER_NAME_SESSION_VALUE", link.getCreator());
		request.setAttribute("AllowUpdateWithoutAuth", "true");
		request.setAttribute("allowHigherLevelOperations", "true");
		request.setAttribute("PublicLinkObjectInSession", link);
		request.setAttribute("PublicLinkEndUserName", link.getRecipientName());
		request.setAttribute("PublicLinkEndUserEmail", link.getRecipientEmail());
		if (link.isNotify()) request.setAttribute("NotifyToPublicLinkCreator", link.getCreator());
		worker.handleOverriddenOperation("up", request, response);
		request.setAttribute("infoMsg", "Thank you. The upload has finished.");
	}
}
