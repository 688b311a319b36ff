package com.velronia.wefmanager.installer;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.sradef.BootLoader;

/**
 * <p><code>ServerService</code> is an entry point for Windows Service. It can also
 * be used in the non-service mode when running from the command line within 
 * Java Virtual Machine.</p> 
 */
public class ServerService {
	
	private static ServerService instance = null;
	private static boolean stopRequested = false;
	
	/**
	 * Default constructor
	 */
	private ServerService(){
		super();
	}
	
	/**
	 * singleton implementation to retrieve an instance of <code>ServerService</code>.
	 * 
	 * @return an instance of <code>ServerService</code>
	 */
	public static ServerService getInstance(){
		if ( instance == null ){
			instance = new ServerService();
		}		
		return instance;
	}
	
	/**
	 * Start the server when invoked as Windows Service
	 * 
	 * @param args
	 */
	public static void start( String[] args ){
		System.out.println("Starting service...");
		// The service start path shares main, so it also blocks in the same wait loop.
		main( args );
	}
	
	/**
	 * Start the server when invoked from the command line. 
	 * 
	 * @param args
	 */
	public static void main( String[] args ){
		//
		// Launch:
		//
		BootLoader.main( args );
		System.out.println("Current directory: " + System.getProperty("user.dir") );
		// Blocks the caller until stopRequested becomes true, checking it once every 20000 ms
		// after BootLoader.main returns.
		while ( ! stopRequested ){
			GeneralUtil.sleep(20000);
			System.out.println( "Slept" );
		}
	}
	
	/**
	 * Stop the server when it is running as a Window Service
	 *  
	 * @param args
	 */
	public static void stop( String[] args ){
		System.out.println("Stopping service...");
		// System.exit(0) ends the JVM, including the wait loop in main, without waiting for it to
		// see this flag.
		stopRequested = true;
		
		//
		// TODO: How to stop the server gracefully? 
		//
		System.exit(0);
	}
}
