package com.velronia.wefmanager.operation;

import com.velronia.sradef.servlet.helper.MailHelper;

/**
 * Public entry that Ignition registers; hands the request to the administrator's area, the configuration
 * (operation "config"), whose own security level then applies.
 */
public class AdminOperationHandler extends MailHelper {

	@Override
	public boolean handle() {
		worker.handleOverriddenOperation("config", request, response);
		return true;
	}
}
