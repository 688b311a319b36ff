/*
 * Shows unread news once per session before letting the user continue. When the session is not yet
 * marked, web-targeted news goes to NewsViewer.jsp and email-targeted news is mailed to the admin
 * address. A "proceed" request marks the session. showNewsPage then saves read news ids when
 * markRead is "true" and hands the request to a fixed overridden operation.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.ant.PatternUtil;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.StringUtil;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.util.NewsHolder;
import com.velronia.sradef.util.NewsHolder.NewsTarget;
import com.velronia.sradef.util.NewsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>NewsPaper</code> displays news to users
 */

public class NewsPaper extends SynaManHandler {

	/** Implementation for Handler */
	@Override
	public boolean handle() {
		super.handle();
		String s;
		boolean newsRead;

		s = request.getParameter("st");

		// Check whether the news was already read in this session
		newsRead = request.getSession().getAttribute("NewsReadForSession") != null;

		// Check to see if a user has proceeded
		if (newsRead) {
			// User has already proceeded
			showNewsPage();
		} else if (s != null && s.equalsIgnoreCase("proceed")) {
			request.getSession().setAttribute("NewsReadForSession", "true");
			showNewsPage();
		} else {
			List messages;

			// News with any target other than web or email is skipped. If only email news exists,
			// the user goes straight on after the mails are sent.
			if ((messages = NewsManager.getInstance().getUnreadNews()).size() != 0) {
				// Show the message on the news page
				ArrayList r = new ArrayList(messages.size());
				for (int i = 0; i < messages.size(); i++) {
					if (((NewsHolder) messages.get(i)).getTarget() == NewsTarget.TP_WEB) {
						r.add(((NewsHolder) messages.get(i)).getContent());
					} else if (((NewsHolder) messages.get(i)).getTarget() == NewsTarget.TP_EMAIL) {
						emailNews(((NewsHolder) messages.get(i)).getContent());
					}
				}

				if (r.isEmpty()) {
					showNewsPage();
				} else {
					request.setAttribute("news", r);
					dispatchToJsp("NewsViewer.jsp");
				}
			} else {
				showNewsPage();
			}
		}

		return true;
	}

	/** Marks the news as read if requested and forwards to the next page */
	private void showNewsPage() {
		String markRead = request.getParameter("markRead");

		if (markRead != null && markRead.equalsIgnoreCase("true")) {
			NewsManager.getInstance().saveReadNewsIds();
		}
		worker.handleOverriddenOperation(com.velronia.commons.util.GeneralUtil.unscramble("fhemnb"), request, response);
	}

	/** Email news */
	private void emailNews(String pNews) {
		// The subject comes from a comment in the news. For example, "<!--Subject: Update-->"
		// matches up to "--", the 13-character prefix and the trailing "--" are cut, and "Update"
		// remains. Without such a comment, a fixed subject is used.
		String subject = PatternUtil.findMatch(pNews, "<!--Subject:[^>]*");

		// Subject.
		if (subject == null) {
			subject = "Important information about SynaMan";
		}

		if (subject.startsWith("<!--Subject: ")) {
			subject = subject.substring(13);
		}

		if (subject.endsWith("--")) {
			subject = subject.substring(0, subject.length() - 2);
		}

		Mailer myEmail = getMailer("Auto Notification");

		try {
			myEmail.send(AppConfig.getInstance().getStringValue("adminEmail"), null, null, subject, pNews, true);
			// Read ids are saved only after the mail has been sent.
			NewsManager.getInstance().saveReadNewsIds();
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to send an email regarding a news. Error: " + e.getMessage());
		}
	}
}
