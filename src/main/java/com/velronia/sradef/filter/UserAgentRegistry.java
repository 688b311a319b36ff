package com.velronia.sradef.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user agents of the program's own client programs, and the test that
 * tells a web browser from them.
 */
public final class UserAgentRegistry {

	private static final UserAgentRegistry instance = new UserAgentRegistry();

	private final List<String> agents = new CopyOnWriteArrayList<>();

	private UserAgentRegistry() {
	}

	public static UserAgentRegistry getInstance() {
		return instance;
	}

	public void addAgent(String agent) {
		agents.add(agent);
	}

	/**
	 * @return false for a registered client program, true for an agent that says it is a browser
	 */
	public boolean isBrowser(String userAgent) {
		for (String a : agents) {
			if (userAgent.startsWith(a)) {
				return false;
			}
		}
		return userAgent.startsWith("Mozilla/") || userAgent.startsWith("Opera");
	}
}
