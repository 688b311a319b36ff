package com.velronia.wefmanager.server2;

import java.io.File;
import java.util.List;

/**
 * Hands the given files over to the server controller on a separate thread.
 */
final class BackgroundFileTask implements Runnable {

	private ServerController sc = null; 
	private final String login; 
	private final String offsetRoot;
	private final List flist;
	private final File xwiTmpFile;
	
	BackgroundFileTask (ServerController sc, String login, String offsetRoot, List flist, File xwiTmpFile) {
			
		this.sc = sc; 
		this.login = login; 
		this.offsetRoot = offsetRoot; 
		this.flist = flist; 
		this.xwiTmpFile = xwiTmpFile;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run () {
		this.sc.copyFilesToHome (this.login, this.offsetRoot, this.flist, this.xwiTmpFile);
	}
	
}
