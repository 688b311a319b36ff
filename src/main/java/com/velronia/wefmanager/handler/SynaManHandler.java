package com.velronia.wefmanager.handler;

import com.velronia.sradef.servlet.helper.MailHelper;

/**
 * Base of the administration handlers. setDeeperPageTitle sets pageTitle; setBreadcrumbs sets
 * breadcrumbs, ready-made HTML links ("#" marks the current page).
 */
public abstract class SynaManHandler extends MailHelper {

	/** The title of the page below the home page. */
	protected void setDeeperPageTitle(String title) {
		request.setAttribute("pageTitle", title);
	}

	/** Each entry is {label, href}; an href of "#" is shown as plain text. */
	protected void setBreadcrumbs(String[][] crumbs) {
		StringBuilder sb = new StringBuilder();
		for (String[] c : crumbs) {
			if (sb.length() > 0) {
				sb.append(" &gt; ");
			}
			if (c[1] == null || c[1].equals("#")) {
				sb.append(c[0]);
			} else {
				sb.append("<a href=\"").append(c[1]).append("\">").append(c[0]).append("</a>");
			}
		}
		request.setAttribute("breadcrumbs", sb.toString());
	}
}
