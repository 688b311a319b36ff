package com.velronia.sradef.handler;

import com.velronia.commons.util.FileUtil;
import com.velronia.commons.util.MimeTypeMap;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.servlet.helper.MailHelper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;

public class FileDownload extends MailHelper{

	public FileDownload(){
	}
	
	public boolean handle() {
		final String FLD 		= request.getParameter("fn");
		final boolean absPath 	= request.getParameter("absPath")!=null;
		if( FLD == null ){
			displayError("Error", "A required parameter is missing");
			return true;
		}
		final File RF = new File(FLD);
		if( absPath == false && RF.getAbsolutePath().equalsIgnoreCase(FLD) ){
			LoggingFW.log(LoggingFW.WARN, this, "An absolute file was requested but the required param is missing."); 
			displayError("Error", "Requested file not found");
			return false;
		}
		// Only files below the web root, where the upload folders are, are sent
		if( FileUpload.isInFolder( RF, StaticConfig.getInstance().getWebRootDir(true) ) == false ){
			displayError("Error", "Requested file not found");
			return false;
		}
		serveFile(RF, true);
		return true;
	}

	/**
	 * Sends back the file under its own name
	 * @param RF The file to send
	 * @param as_attachment Whether to send it as an attachment
	 * @return true if the whole file was written
	 */
	protected boolean serveFile(File RF, boolean as_attachment ){
		return serveFile(RF, as_attachment, null );
	}
	
	/**
	 * Sends back the file under the given name, or under its own name if none is given
	 * @param RF The file to send
	 * @param as_attachment Whether to send it as an attachment
	 * @param as_filename The name to send the file under
	 * @return true if the whole file was written
	 */
	protected boolean serveFile(File RF, boolean as_attachment, String as_filename ){
		
		if( RF.exists() == false ){
			displayError("Error", "Requested file not found");
			return false;
		}
	
		if( as_filename == null || as_filename.trim().length()==0 ){
			as_filename = RF.getName();
		}
		
		boolean writeCompleted 	= false;
		boolean responseSent 	= false;	
		
		try{
			MimeTypeMap mt = new MimeTypeMap();
			
			// To account for the user defined mime types file.
			final File f = new File(StaticConfig.getInstance().getConfigFolder() + "mimeTypes.txt");
			if (f.exists() == true) {
				try (FileReader fr = new FileReader(f)) {
					Properties p = new Properties();
					p.load(fr);
					Enumeration e = p.keys();
					while (e.hasMoreElements()) {
						String key = e.nextElement().toString();
						mt.add(key, p.getProperty(key));
					}
				}catch(Exception _exp ){
			    	LoggingFW.log(LoggingFW.WARN, this, "Unable to read mimeTypes.txt. " + _exp.getMessage() );
				}
			}
			
			String sMIMEType = mt.getContentTypeFor( as_filename );
			
			// If we are not sure what type of file it is...
			if( sMIMEType == null ){
				sMIMEType = "application/octet-stream; name=" + as_filename;
			}else{
				sMIMEType += "; name=" + as_filename;
			}
			
			if( as_attachment == true ){
				response.setHeader("Content-Disposition", "attachment; filename=\"" + as_filename + "\"");
			}
			response.setContentType( sMIMEType );
			
			
			// Set the content length only when it fits in an int
			if( RF.length() < 2147483647 ){ // Less than max int size
				response.setContentLength((int)RF.length());
			}else{
				LoggingFW.log(LoggingFW.DEBUG, this, "Skipping content-length of a large file: " + RF.length());
			}
			
			// See if the "don't cache" flag is set and if so, pass it out
			String doNotCache = (String)request.getSession().getAttribute( "NoCachePlease" );
			if( doNotCache != null ){
				response.setHeader("Cache-Control", "no-cache, must-revalidate");
				LoggingFW.log(LoggingFW.DEBUG, this, "Sending request for no-cache for " + RF.getPath() );
			}
			
			responseSent = true;
			OutputStream os = response.getOutputStream();
			try{
				FileUtil.copyFileToStream(RF, os);
				writeCompleted = true;
			}catch( Exception _exp ){
				// The client may close the connection while the file is sent
				if( _exp instanceof SocketException ){
					LoggingFW.log(LoggingFW.DEBUG, this, "Socket closed by the client. " + _exp.getMessage() + ". File name: " + RF.getPath() );
				}else{
					LoggingFW.log(LoggingFW.DEBUG, this, "Unable to write " + RF.getPath() + " to output stream." , _exp);
				}
			}
			os.flush();
			os.close();
			
		}catch( IOException ioe ){
			if( ioe instanceof SocketException ){
				// Ignore; the client closed the connection
			}else{ // unknown
				LoggingFW.log(LoggingFW.DEBUG, this, ioe.getMessage(), ioe );
				// Report an error only if nothing was sent yet
				if( responseSent == false ){
					displayInternalServerError();
				}
			}
		}
		return writeCompleted;
	}

}
