package com.velronia.sradef.handler;

import com.velronia.sradef.servlet.helper.AdminWorker;
import com.velronia.sradef.servlet.helper.MailHelper;

/**
 * Shows GenericError.jsp with a fixed title and message; WorkerFactory answers
 * with it when an operation cannot be handled.
 */
public class GenericError extends MailHelper {

	private final String title;
	private final String message;

	public GenericError(AdminWorker aw, String title, String message) {
		this.title = title;
		this.message = message;
	}

	@Override
	public boolean handle() {
		displayError(title, message);
		return true;
	}
}
