// Stand-in for the action the maker's news server can trigger (status "clp"): it is not rebuilt, so the request is only logged.
package com.velronia.sradef.util;

import com.velronia.commons.util.logging.LoggingFW;

public final class CLPWebHandler {

	/** Runs the action the news server asked for. */
	public interface Processor {
		void process();
	}

	private static final CLPWebHandler instance = new CLPWebHandler();

	private final Processor processor = () -> LoggingFW.log(LoggingFW.WARN, "CLPWebHandler",
			"The news server asked for a remote action; remote actions are not carried out.");

	public static CLPWebHandler getInstance() {
		return instance;
	}

	public Processor getProcessor() {
		return processor;
	}
}
