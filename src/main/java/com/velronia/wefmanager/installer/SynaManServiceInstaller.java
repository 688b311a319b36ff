package com.velronia.wefmanager.installer;

import com.velronia.commons.util.ServiceInstaller;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * <p><code>SynaManServiceInstaller</code> is an installer to install the server as a Windows Service. </p> 
 */
public class SynaManServiceInstaller extends ServiceInstaller {

	private Properties properties;

	/**
	 * These are commands that <code>SynaManServiceInstaller</code> expects from the invoker.
	 * <p>
	 * For command line invocation, the format should be: SynaManServiceInstaller 
	 * [-installService] [-dri] | [-uninstallService] [-dru]  
	 * </p>
	 * <p>For example -installService | -uninstallService 
	 * </p> 
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		if ( args.length == 0 ){
			System.out.println( "Usage: ServerServiceInstaller [-installService] [-uninstallService]");
			return;
		}
		SynaManServiceInstaller server = new SynaManServiceInstaller();
		
		//
		// Read the properties file. 
		//		
		server.properties = new Properties();
		
		File file;
		// The path is relative to the working directory; if the file is missing, properties stay
		// empty and every getter falls back to its default.
		String filePath = "config";
		String fileName = "service.properties";
		file = new File( filePath, fileName);
		if ( file.exists() ){
			try{
				FileReader fileReader = new FileReader( file );
				server.properties.load( fileReader );
				fileReader.close();
			}catch( IOException e ){
				// A read failure is logged and the command is not run, rather than run with defaults.
				LoggingFW.log(LoggingFW.ERROR, server, e.getMessage() );
				return;
			}
		}

		//
		// Based on the command, make a call on our server object...
		//
		try {
			// Only args[0] is examined; extra arguments are ignored and an unrecognized command
			// does nothing.
			if ( args[0].equalsIgnoreCase("-installService")) {
				server.installService(true);
			}
			else if ( args[0].equalsIgnoreCase("-uninstallService")) {
				server.uninstallService();
			}
			//
			// The following commands generate a command line that can be executed 
			// outside Java. It prints the command on the console. 
			//
			else if ( args[0].equalsIgnoreCase("-dri")) {
				StringBuffer sb = new StringBuffer();
				server.buildCommandLineForInstall(sb, " ");
				System.out.println( sb.toString() );	
			}
			else if ( args[0].equalsIgnoreCase("-dru")) {
				StringBuffer sb = new StringBuffer();
				server.buildCommandLineForUninstall(sb, " ");
				System.out.println( sb.toString() );				
			}
		}catch( Throwable t ){
			LoggingFW.log(LoggingFW.ERROR, "ServerServiceInstaller", t.getMessage(), t );
			return;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected String buildOptionsString(String path ){
		// Delegates to the inherited two-argument overload with the properties loaded in main.
		return buildOptionsString( path, properties);
	}	
	
	/**
	 * {@inheritDoc}
	 */	
	protected void ensureJARFileExists(){
		//
		// Overridden, no op
		//
	}
	
	/**
	 * {@inheritDoc}
	 */	
	protected String getClassPathForLoader() {
		//
		// Assign the classpath so that all the JAR files inside the 'lib' folder are
		// available to the JVM. The folder defaults to 'lib' under the current 
		// directory, but it can be specified as an absolute path as well. 
		//
		
		File file;
		// A relative lib.folder.path resolves against the working directory, not against the
		// config folder.
		file = new File( properties.getProperty("lib.folder.path", "lib" ));
		if ( ! file.exists() ){
			String message = "Unable to locate " + file.getAbsolutePath() + ". Cannot assign classpath.";
			LoggingFW.log(LoggingFW.ERROR, this, message );
			// An empty classpath is returned instead of failing, so the caller gets no JAR
			// entries.
			return "";
		}
		
		File[] files;
		files = file.listFiles();
		
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null ){
			String message = "Lib folder did not return any children. Cannot assign classpath.";
			LoggingFW.log(LoggingFW.ERROR, this, message );
			return "";			
		}
		//
		// Now walk through all the files. Only assign the ones that are JAR files.
		//
		StringBuffer sb = new StringBuffer();
		// Only direct children are scanned, and the .jar test ignores case, so LIB.JAR is included
		// too.
		for ( int i = 0; i < files.length; i++ ){
			if ( ! files[i].getName().toLowerCase().endsWith(".jar")){
				continue;
			}
			String s = files[i].getAbsolutePath();
			if ( sb.length() == 0 ) {
				sb.append(s); // ; as a separator isn't required here
			}else{
				// Entries are joined with ';', e.g. a.jar and b.jar in C:\app\lib give
				// "C:\app\lib\a.jar;C:\app\lib\b.jar".
				sb.append(";"+s);
			}
		}
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getLogPath() {
		File file;
		// A relative log.folder.path is resolved against the working directory before being
		// returned.
		file = new File( properties.getProperty("log.folder.path", "logs" ) );
		return file.getAbsolutePath();
	}

	/**
	 * {@inheritDoc}
	 */	
	protected String getServiceDescription(){
		return properties.getProperty("service.description", "SynaMan" );		
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected String getServiceExeFileName(){
		return properties.getProperty("service.exe.name","SynaMan.exe" );		
	}
	
	/**
	 * {@inheritDoc}
	 */	
	protected String getServiceName(){
		return properties.getProperty("service.name", "SynaMan" );
	}

	/**
	 * {@inheritDoc}
	 */	
	protected String getStartClass() {
		// Start and stop both use ServerService, whose static start and stop methods are the entry
		// points.
		return "com.velronia.wefmanager.installer.ServerService";
	}

	/**
	 * {@inheritDoc}
	 */		
	protected String getStopClass() {
		return "com.velronia.wefmanager.installer.ServerService";
	}

}
