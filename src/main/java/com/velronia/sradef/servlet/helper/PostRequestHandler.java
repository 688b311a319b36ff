package com.velronia.sradef.servlet.helper;

import com.velronia.sradef.util.HandlerRegistry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the handlers registered with {@link HandlerRegistry} after an operation's
 * handler has answered a request.
 */
public final class PostRequestHandler {

	private static final PostRequestHandler instance = new PostRequestHandler();

	private PostRequestHandler() {
	}

	public static PostRequestHandler getInstance() {
		return instance;
	}

	public void process(HttpServletRequest req, HttpServletResponse res) {
		for (HandlerRegistry.Handler h : HandlerRegistry.getInstance().getHandlers()) {
			h.process(req, res);
		}
	}
}
