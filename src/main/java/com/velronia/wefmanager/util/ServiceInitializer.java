package com.velronia.wefmanager.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;

/**
 * Start-up step: logs the address the program is reached at on this network.
 */
public final class ServiceInitializer {

	private ServiceInitializer() {
	}

	public static void initialize() {
		try {
			LoggingFW.log(LoggingFW.INFO, ServiceInitializer.class, "Started. Local address: " + PublicLinkManager.buildBaseUrl(false) + "home");
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.WARN, ServiceInitializer.class, "Started. The local address is unknown: " + e.getMessage());
		}
	}
}
