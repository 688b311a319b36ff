package com.velronia.wefmanager.operation;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.servlet.helper.WorkerFactory;

/**
 * Checks at start-up that the operations the application's own code forwards to are mapped in
 * WorkerMappings.xml; each missing one is logged (it would fall to NoOperationFound).
 */
public class OperationRegistrar {

	static final String[] REQUIRED = { "home", "login", "explore", "mdh", "darji", "news", "about", "config", "NoOperationFound" };

	public OperationRegistrar() {
		for (String op : REQUIRED) {
			if (WorkerFactory.getInstance().getOperationStatus(op) < 0) {
				LoggingFW.log(40000, this, "Operation '" + op + "' is not mapped in WorkerMappings.xml.");
			}
		}
	}
}
