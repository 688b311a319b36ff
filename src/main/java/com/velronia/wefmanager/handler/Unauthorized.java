/*
 * Answers any request it handles with a fixed unauthorized-access message shown through
 * GenericError.jsp, and returns true.
 */
package com.velronia.wefmanager.handler;

import com.velronia.sradef.servlet.helper.MailHelper;

public class Unauthorized extends MailHelper {

	@Override
	public boolean handle() {
		request.setAttribute(
			"errorMsg",
			"<h1>Unauthorized access</h1>" + "You are not authorized to access this resource. "
					+ "This event has been logged.");
		dispatchToJsp("GenericError.jsp");
		return true;
	}
}
