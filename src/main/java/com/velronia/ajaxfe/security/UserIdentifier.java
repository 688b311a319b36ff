package com.velronia.ajaxfe.security;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells the explorer who is logged in on a request.
 */
public interface UserIdentifier {
	/** The login of the request's user, or null or "-" when nobody is logged in. */
	String getUserCurrentUserId(HttpServletRequest request);
}
