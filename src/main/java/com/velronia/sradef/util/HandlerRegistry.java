package com.velronia.sradef.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the handlers that PostRequestHandler runs after every request an
 * operation handler has answered.
 */
public final class HandlerRegistry {

	/** A hook run after each handled request. */
	public interface Handler {
		void process(HttpServletRequest req, HttpServletResponse res);
	}

	private static final HandlerRegistry instance = new HandlerRegistry();

	private final List<Handler> handlers = new CopyOnWriteArrayList<>();

	private HandlerRegistry() {
	}

	public static HandlerRegistry getInstance() {
		return instance;
	}

	public void register(Handler h) {
		handlers.add(h);
	}

	public List<Handler> getHandlers() {
		return handlers;
	}
}
