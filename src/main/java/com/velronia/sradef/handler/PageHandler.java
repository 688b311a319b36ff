package com.velronia.sradef.handler;

import com.velronia.sradef.servlet.helper.MailHelper;

/**
 * Shows the page named after the operation ("explore" shows explore.jsp), for
 * operations that are only a page.
 */
public class PageHandler extends MailHelper {

	@Override
	public boolean handle() {
		dispatchToJsp(worker.getOperation() + ".jsp");
		return true;
	}
}
