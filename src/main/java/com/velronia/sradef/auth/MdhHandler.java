package com.velronia.sradef.auth;

import com.velronia.sradef.servlet.helper.AdminWorker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Routes requests from mobile clients to the "mdh" operation.
 *
 */
public class MdhHandler implements com.velronia.sradef.util.MdhManager.Handler {

	public MdhHandler() {
		super();
	}
	
	/**
	 * If the request comes from a mobile client, it is handled with the
	 * "mdh" operation and true is returned; false otherwise.
	 */
	@Override
	public boolean handle(AdminWorker aw, HttpServletRequest req, HttpServletResponse resp) {
		// Non-mobile requests are not touched here. A false result leaves the caller to process
		// the request itself.
		if ( aw.isMobileClient(req) ) {
			aw.handleOverriddenOperation("mdh", req, resp);
			return true;
		} else {
			return false;
		}
	}
}
