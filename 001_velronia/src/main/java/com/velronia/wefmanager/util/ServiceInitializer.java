package com.velronia.wefmanager.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.wefmanager.util.firewall.UpnpManager;

/**
 * Last start-up step: asks the router for the port mappings when UPnP is enabled (useUPnP) and
 * logs the address the program is reached at on this network.
 */
public final class ServiceInitializer {

	private ServiceInitializer() {
	}

	public static void initialize() {
		if (AppConfig.getInstance().getBooleanValue("useUPnP")) {
			int status = UpnpManager.getInstance().checkStatus();
			LoggingFW.log(status == 1 ? 20000 : 30000, ServiceInitializer.class, "UPnP port mapping status: " + status);
		}
		try {
			LoggingFW.log(20000, ServiceInitializer.class, "Started. Local address: " + PublicLinkManager.buildBaseUrl(false) + "home");
		} catch (VelroniaException e) {
			LoggingFW.log(30000, ServiceInitializer.class, "Started. The local address is unknown: " + e.getMessage());
		}
	}
}
