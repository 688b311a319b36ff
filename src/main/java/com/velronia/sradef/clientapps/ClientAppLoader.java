package com.velronia.sradef.clientapps;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.ExtensionFileFilter;
import com.velronia.commons.util.SysProps;
import com.velronia.commons.util.ZipUtil;
import com.velronia.commons.util.classloader.ClientClassLoader;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.xml.XmlConfigReader;
import com.velronia.sradef.BootLoader;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.metadata.OperationMapping;
import com.velronia.sradef.util.SiteManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A custom application can be loaded here.
 * 
 *
 */
public final class ClientAppLoader extends XmlConfigReader {

	/**
	 * The path is built by plain concatenation, so the data folder string must end with a
	 * separator for clientApps to be a subfolder.
	 */
	private String appFolder = StaticConfig.getInstance().getDataFolder() + "clientApps";
	private static ClientAppLoader instance = null;
	
	// currently loaded applications
	private List loadedApps = new ArrayList(10);
	
	private ClientAppLoader() {
	}
	
	public static ClientAppLoader getInstance() {
		if (instance == null)
			instance = new ClientAppLoader();
		return instance;
	}
	
	public final void loadApps(HashMap operationsMap) {
		File f = new File(appFolder);
		if ( !f.exists() )
			return;

		// Extract all the "zip" files that we might find here
		extractApps(f);

		File entries[] = f.listFiles();
		for ( int i = 0; i < entries.length; i++ ) {
			if ( entries[i].isDirectory() ) {
				
				// Each application folder must be named after an existing site, or it is skipped.
				if ( SiteManager.getInstance().siteExists(entries[i].getName()) ) {
					loadApp(operationsMap, entries[i]);
				} else {
					LoggingFW.log(LoggingFW.INFO, this, "Skipping " + entries[i].getName() + ". No site by that name exists on the server");
				}
			}
		}
	}
	
	private void loadApp(HashMap operationsMap, File applicationFolder) {
		
		// Expected layout is clientApps/<name>/<name>.jar, e.g. clientApps/shop/shop.jar.
		String jarFileName = applicationFolder.getAbsolutePath() + SysProps.FS + applicationFolder.getName() + ".jar";
		
		// The jar file carries the name of the folder
		File jarFile = new File(jarFileName);

		if ( !jarFile.exists() ) {
			LoggingFW.log(LoggingFW.ERROR, this, "Wanted to load a client application from " + applicationFolder.getAbsolutePath() +
					", but " + jarFileName + " was NOT found. Will skip loading the application. ");
			return;
		}
		
		//**** This is the classloader in which I will actually load the required class...
		ClientClassLoader cl = new ClientClassLoader(jarFileName, BootLoader.class.getClassLoader());

		
		// The mapping file...
		String s = applicationFolder.getAbsolutePath() + SysProps.FS + "ClientMappings.xml";
		// Without ClientMappings.xml the jar is never used and no operation is registered.
		if ( !(new File(s).exists()) )
			return;
		
		// now read message from file
		if ( !readConfigFile(s) ) 
			return;
		
		try {

			Element e = document.getDocumentElement();
			NodeList nl = e.getChildNodes();

			Node n;
			Element e1;
			for ( int i = 0; i < nl.getLength(); i++ ) {
				n = nl.item(i);
				
				// Only direct element children of the root are examined, and only "requestMap"
				// elements create mappings.
				if ( n.getNodeType() == Node.ELEMENT_NODE ) {
					
					e1 = (Element) n;
					s = n.getNodeName();

					if ( s.equals("requestMap") ) {
						OperationMapping mapping = new OperationMapping();
						mapping.setClassName(e1.getAttribute("class"));
						mapping.setOperation(e1.getAttribute("operation"));
						mapping.setSecLevel(e1.getAttribute("secLevel"));
						mapping.setClassLoader(cl);
						ClientApplication app = new ClientApplication();
						
						//******** Here we load the class and create an instance of it...
						try {
							
							// The class is loaded and instantiated once to prove it can be
							// created, and the instance is discarded. If this throws, the
							// operation is not registered.
							Class c = cl.loadClass(mapping.getClassName(), true);
							c.newInstance();
							
							LoggingFW.log(LoggingFW.INFO, this, "Just called serverStarting for " + applicationFolder.getName() );
							
							// A later mapping with the same operation name replaces the earlier
							// one.
							operationsMap.put(mapping.getOperation(), mapping);
							app.setName(applicationFolder.getName().toLowerCase());
							app.setOperation(mapping.getOperation());
							app.setSecLevel(mapping.getSecLevel());
							loadedApps.add(app);
						} catch (Exception ex) {
							LoggingFW.log(LoggingFW.ERROR, this, "Unable to load a custom application. " + ex.getMessage(), ex);
						}

						
					}
				}
			
			}
		
		} catch ( Exception e ) {
			LoggingFW.log(LoggingFW.ERROR, this, e.getMessage());
		}
	}
	
	/**
	 * This method extracts all the zip files that we find in "ClientApps" folder.
	 * These zip files are already sitting in ClientApps folder. The name of the
	 * zip file allows identifying the site where the web content should be
	 * installed.  
	 */
	private void extractApps(File clientAppsFolder) {
		// Find all the zip files that we find in the ClientApps folder
		ExtensionFileFilter fnf = new ExtensionFileFilter();
		fnf.addExtension(".zip");
		File zipFiles[] = clientAppsFolder.listFiles(fnf);
		
		ExtensionFileFilter fnf2 = new ExtensionFileFilter();
		fnf2.addExtension(".jsp");

		for ( int i = 0; i < zipFiles.length; i++ ) {
			String siteName, extractPath;
			// Drops the last four characters, e.g. "blog.zip" gives site "blog".
			siteName = zipFiles[i].getName().substring(0, zipFiles[i].getName().length() - 4);
			extractPath = clientAppsFolder.getAbsolutePath() + SysProps.FS + siteName + SysProps.FS;
			File extractFolder = new File(extractPath);
			if ( !extractFolder.exists() )
				extractFolder.mkdirs();
			
			try {
				LoggingFW.log(LoggingFW.INFO, this, "Extracting client application: " + zipFiles[i].getName() );
				ZipUtil.unzip(zipFiles[i].getAbsolutePath(),extractPath );
				
				
				//**** Now, move the jsp files that start with "CC_" to where the webapp is and remove the others...
				
				File jspFiles[] = (new File(extractPath)).listFiles(fnf2);
				//htdocs/webapps/ROOT<site folder>/
				for ( int j = 0; j < jspFiles.length; j++ ) {
					// Relative path, resolved against the working directory: htdocs/webapps/ROOT
					// plus the site folder.
					String targetPath = "htdocs/webapps/ROOT" + SiteManager.getInstance().getSiteFolder(siteName) + SysProps.FS + jspFiles[j].getName();
					File target = new File(targetPath);
					// Only jsp files named CC_* are moved into the site; other jsp files are
					// deleted from the extracted folder.
					if ( jspFiles[j].getName().startsWith("CC_") ) {
						
						// If the file already existed, delete it
						target.delete();
						
						// move...
						jspFiles[j].renameTo(target);
					} else {
						LoggingFW.log(LoggingFW.WARN, this, "The name for " + jspFiles[j] + " does not start with CC_. It will be removed." );
						jspFiles[j].delete();
					}
				}
				
			} catch  (VelroniaException se) {
				LoggingFW.log(LoggingFW.ERROR, this, se.getMessage(), se);
			}
		}
	}

}
