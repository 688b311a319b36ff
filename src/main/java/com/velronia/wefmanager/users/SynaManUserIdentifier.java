/*
 * Looks up the "Worker" attribute in the request's session and returns its label as the current
 * user id, or "-" when no worker is stored or its access level is not positive.
 */
package com.velronia.wefmanager.users;

import com.velronia.ajaxfe.security.UserIdentifier;
import com.velronia.sradef.servlet.helper.AdminWorker;

import javax.servlet.http.HttpServletRequest;

public class SynaManUserIdentifier implements UserIdentifier {

	/**
	 * {@inheritDoc}
	 */
	public String getUserCurrentUserId(HttpServletRequest request) {
		// getSession() with no argument creates a session if the request has none, so a new
		// visitor gets an empty session and the null branch below.
		AdminWorker worker = (AdminWorker) request.getSession().getAttribute("Worker");
		if ( worker == null ) {
			return "-";    
		}
		int accessLevel = worker.getAccessLevel();
		// A level of zero or below is handled like a missing worker, so a level of 0 yields "-"
		// rather than the label.
		if ( accessLevel <= 0 ) {
			return "-"; 
		}
		return worker.getLabel(); 
	}
}
