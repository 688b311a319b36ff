// Stand-in for the operating system's firewall: none is found here, so there is nothing to read or clear.
package com.velronia.wefmanager.util.firewall;

import com.velronia.commons.util.logging.LoggingFW;

/**
 * Firewall types: 1, 100 and 200 are known firewalls; 0 is none found. Port states: 2 not
 * configured, 3 configured, 4 configured but disabled; 0 is unknown.
 */
public final class FirewallManager {

	private static final FirewallManager instance = new FirewallManager();

	private FirewallManager() {
	}

	public static FirewallManager getInstance() {
		return instance;
	}

	/** Removes the rules the program added; with no firewall there are none. */
	public void clear() {
		LoggingFW.log(LoggingFW.INFO, this, "No firewall found; no rules to clear.");
	}

	public int getFirewallType() {
		return 0;
	}

	public int getPortState(int port) {
		return 0;
	}
}
