package com.velronia.wefmanager.operation;

import com.velronia.sradef.servlet.helper.MailHelper;

/**
 * Public entry that Ignition registers; hands the request to the troubleshooting report
 * (operation "troubleshoot"), whose own security level then applies.
 */
public class ReportOperationHandler extends MailHelper {

	@Override
	public boolean handle() {
		worker.handleOverriddenOperation("troubleshoot", request, response);
		return true;
	}
}
