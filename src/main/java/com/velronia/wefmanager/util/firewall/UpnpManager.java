// Stand-in for a UPnP router: no router is found here, so no port mapping is made or removed.
package com.velronia.wefmanager.util.firewall;

import com.velronia.commons.util.logging.LoggingFW;

/**
 * checkStatus: 1 a router mapped the ports, 200 a router was found but refused; 0 no router found.
 */
public final class UpnpManager {

	private static final UpnpManager instance = new UpnpManager();

	private UpnpManager() {
	}

	public static UpnpManager getInstance() {
		return instance;
	}

	/** Removes the program's port mappings from the router. */
	public void reset() {
		LoggingFW.log(LoggingFW.INFO, this, "No UPnP router found; no port mappings to remove.");
	}

	public int checkStatus() {
		LoggingFW.log(LoggingFW.INFO, this, "No UPnP router found.");
		return 0;
	}
}
