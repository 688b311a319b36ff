package com.velronia.wefmanager.operation;

import com.velronia.sradef.servlet.helper.MailHelper;

/**
 * Public entry that Ignition registers; hands the request to a user's area, the file explorer
 * (operation "explore"), whose own security level then applies.
 */
public class UserOperationHandler extends MailHelper {

	@Override
	public boolean handle() {
		worker.handleOverriddenOperation("explore", request, response);
		return true;
	}
}
