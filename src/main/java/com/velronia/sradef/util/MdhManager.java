package com.velronia.sradef.util;

import com.velronia.sradef.servlet.helper.AdminWorker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the handler that sends mobile-device clients to their own operation.
 */
public final class MdhManager {

	/** Takes over a request from a mobile device; returns true if it did. */
	public interface Handler {
		boolean handle(AdminWorker aw, HttpServletRequest req, HttpServletResponse resp);
	}

	private static final MdhManager instance = new MdhManager();

	private volatile Handler handler;

	private MdhManager() {
	}

	public static MdhManager getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler h) {
		handler = h;
	}
}
