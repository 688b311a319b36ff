package com.velronia.wefmanager.users;

/**
 * <p><code>DiskCalculator</code> runs the disk space usage calculation of the 
 * <code>UserManager</code> in a thread named "DiskCalculator".
 * </p>
 */
final class DiskCalculator implements Runnable {
	private UserManager userManager = null;
	
	/**
	 * Default Constructor
	 */
	DiskCalculator( UserManager um){
		super();
		this.userManager = um;
	}
	/**
	 * {@inheritDoc}
	 */
	public final void run(){
		// Renames whichever thread runs it, so this is meant to run on its own Thread, not be
		// called directly.
		Thread.currentThread().setName("DiskCalculator");
		userManager.runDiskCalculator();
	}
}
