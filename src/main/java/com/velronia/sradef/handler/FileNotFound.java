/*
 * Answers a request for a missing file by storing the page's host URL as the "pageBase" request
 * attribute, then forwarding to FileNotFound.jsp.
 */
package com.velronia.sradef.handler;

import com.velronia.sradef.servlet.helper.MailHelper;

/**
 * <p>Description: Displays FileNotFound.jsp</p>
 */

public class FileNotFound extends MailHelper{

	public FileNotFound() {
	}
	
	public boolean handle() {
		
		String pageBase = getPageUrlHost();
		// The attribute must be set before the dispatch below, so that the JSP can read it.
		request.setAttribute( "pageBase", pageBase );
		
		dispatchToJsp( "FileNotFound.jsp" );
		
		return true;
	}
	
}
