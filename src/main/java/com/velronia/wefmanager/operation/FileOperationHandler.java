package com.velronia.wefmanager.operation;

import com.velronia.sradef.servlet.helper.MailHelper;

/**
 * Public entry that Ignition registers; hands the request to the explorer's file download (parameter fn)
 * (operation "dn"), whose own security level then applies.
 */
public class FileOperationHandler extends MailHelper {

	@Override
	public boolean handle() {
		worker.handleOverriddenOperation("dn", request, response);
		return true;
	}
}
