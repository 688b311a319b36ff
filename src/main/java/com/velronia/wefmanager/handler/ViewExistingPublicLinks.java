/*
 * Renders the public link list page. When st is removeLink, it first deletes the link with the
 * given id and saves the store; both paths end in showExistingLinks, which puts the list in the
 * request and dispatches to ExistingPublicLinks.jsp.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.wefmanager.util.PublicLinkManager;

/**
 * Shows the user a list of existing public links.
 */
public class ViewExistingPublicLinks extends SynaManHandler {

	private void showExistingLinks() {
		int type = worker.getLoginType();
		java.util.List list = PublicLinkManager.getInstance().listLinks();
		/* For login type 1 the page gets the login name of the current user */
		if(type == 1) {
			request.setAttribute("lun", worker.getLabel());
		}
		request.setAttribute("existingLinks", list);

		this.dispatchToJsp("ExistingPublicLinks.jsp");
	}

	@Override
	public boolean handle() {
		super.handle();
		setDeeperPageTitle("Existing Public Links");
		setBreadcrumbs(new String[][] {{"Home", "app"}, {"Existing Public Links", "#"}});

		String st = request.getParameter("st");
		request.setAttribute("selectedTab", "Configuration");

		if(st != null && st.equals("removeLink")) {
			String id = request.getParameter("id");
			LoggingFW.log(LoggingFW.INFO, this, "Removing public link: " + id + ". Login ID: " + worker.getLabel() + ", client IP: " + request.getRemoteAddr());
			PublicLinkManager.getInstance().removeLink(id);
			// Saving right after removal persists the change before the list is shown again.
			PublicLinkManager.getInstance().saveLinks();
			showExistingLinks();
		} else {
			showExistingLinks();
		}
		return true;
	}
}
