/*
 * Adds extra HTTP response headers read from CustomHttpHeaders.txt in the config folder, through a
 * lazily created singleton. loadHeaders parses the file into name/value pairs and records when it
 * did so. applyHeaders reloads when the file's modification time is newer than that record, then
 * adds each stored pair to the response.
 */
package com.velronia.sradef.servlet.helper;

import com.velronia.commons.net.httpclient.NameValuePair;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.TextFileReader;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public final class CustomHeaderManager {
	
	private static CustomHeaderManager instance = null;

	/**
	 * Epoch millis of the last successful load. It stays 0 until a load succeeds, so any existing
	 * file counts as newer.
	 */
	private long lastLoaded = 0;
	private List headers = new ArrayList();

	private CustomHeaderManager(){
		loadHeaders();
	}
	
	private static File getHeaderFile(){
		return new File( StaticConfig.getInstance().getConfigFolder(), "CustomHttpHeaders.txt");
	}
	
	/**
	 * Appends to headers without clearing it, so a reload must clear first. Blank lines and lines
	 * whose trimmed text starts with # are skipped, and a line is kept only when parse with a
	 * colon separator returns true.
	 */
	private void loadHeaders(){
		
		File file;

		// - Load the headers and store the time of loading
		if( (file=getHeaderFile()).exists() ){	
			try{
				List list = TextFileReader.readLines(file);
				
				Iterator iter = list.iterator();
				
				while (iter.hasNext()) {
					String line = (String) iter.next();

					if (line != null && !line.isEmpty() && !line.trim().startsWith("#")) {

						NameValuePair nvp = new NameValuePair();

						if (nvp.parse(line, ":")) {
							headers.add(nvp);
						}
					}
				}
				
				lastLoaded = System.currentTimeMillis();
			}catch( IOException ieE ){
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to load data from CustomHttpHeaders.txt - " + ieE.getMessage());
			}
		}
	}
	
	public final static CustomHeaderManager getInstance(){
		
		if( instance == null ){
			instance = new CustomHeaderManager();
		}
		
		return instance;
	}
	
	public final synchronized void applyHeaders(HttpServletResponse res){
		
		// - Determine if we need to re-load the file. It happens if the file has been modified
		File file;

		// Example: a file saved at 5000 ms after a load at 4000 ms gives 5000 > 4000, so the list
		// is rebuilt first.
		if( (file=getHeaderFile()).exists() && file.lastModified() > lastLoaded ){
			
			// - File has changed after last load, so reload
			headers.clear();
			loadHeaders();
		}
		
		Iterator iter = headers.iterator();
		
		while( iter.hasNext() ){
			
			NameValuePair nvp = (NameValuePair)iter.next();
			// addHeader appends rather than replaces, so a name listed twice yields two values.
			res.addHeader( nvp.getName(), nvp.getValue() );
		}
	}
}
