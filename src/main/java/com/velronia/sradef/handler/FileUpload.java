package com.velronia.sradef.handler;

import com.velronia.commons.exception.VelroniaException;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import com.velronia.commons.fileupload.FileUploadStatusManager;
import com.velronia.commons.util.ZipUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.metadata.ImageInfo;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.servlet.helper.MailHelper;
import com.velronia.sradef.util.SiteManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Description: This class can be used for
 *  a) File upload page
 *  b) File status page AFTER the file is uploaded
 *  </p>
 */
public class FileUpload extends MailHelper {

	public FileUpload(){
		
	}
	
	/**
	 * Unzips an uploaded image archive into the target folder and adds the extracted files to the list
	 * 
	 * @param FT The file type
	 * @param zipFileName The uploaded file
	 * @param TARGET_DIR The folder to extract into
	 * @param subDir The sub directory within the upload folder
	 * @param filesList Receives an ImageInfo object for each extracted file
	 * @return true if the archive was extracted
	 */
	protected static boolean extractZippedImages( final String FT, final String zipFileName, final String TARGET_DIR, final String subDir, final List filesList, HttpServletRequest req ){
		// if appropriate; extract all files from the users image
		boolean successful = false;
		if( FT.equals( "image" ) && zipFileName.toLowerCase().endsWith(".zip") ){
			try{
				final List unzipped_files = new ArrayList(10);
				ZipUtil.unzip( zipFileName, TARGET_DIR, null, unzipped_files);
				
				for( int i=0; i < unzipped_files.size(); i++ ){
					File newFileCreated = new File ( (String)unzipped_files.get(i) );
					if( isServedScript( newFileCreated ) ){
						newFileCreated.delete();
						req.setAttribute( "UploadFailed", newFileCreated.getName() );
						continue;
					}
					
					// Prepare file info object
					ImageInfo fInfo = new ImageInfo(newFileCreated.getAbsolutePath());
					FileUpload.getUploadPath( FT, false, req );
			
					filesList.add( fInfo );
				}
				
				// Remove the .zip file
				File targetFile = new File(zipFileName);
				targetFile.delete();
				successful = true;
			}catch( VelroniaException s_exp ){
				LoggingFW.log( LoggingFW.ERROR, "com.velronia.sradef.handler.FileUpload", s_exp.getMessage(), s_exp ); 
			}
		}
		return successful;
	}
	
	public static String getUploadPath(String file_type, boolean absPath, HttpServletRequest req) {
		String path = StaticConfig.getInstance().getWebRootDir(absPath) + "/webapps/ROOT/";
		boolean hostBasedFolders = StaticConfig.getInstance().isHostBased() &&
								   (!SiteManager.getInstance().isAllSites(req));
		// Host based folders; please note that same folders are used for custom binary files and resources
		if( hostBasedFolders ){
			String siteFolder;
			if( file_type.equals("image") ){
				siteFolder = SiteManager.getInstance().getResourceFolder(req);
			}else{
				siteFolder = SiteManager.getInstance().getDownloadFolder(req);
			}
			if( siteFolder != null && siteFolder.length() > 0 ){
				path += siteFolder;
			}
		} else if( file_type.equals("image") ){
			path += AppConfig.getInstance().getStringValue("imagePath") + "custom/";
		}else{
			path += "dnload/";
		}

		File f = new File( path );
		if( f.exists() == false ){
			f.mkdirs();
		}
		if( absPath ){
			return f.getAbsolutePath() + File.separator;
		}
		if( hostBasedFolders ){
			if( file_type.equals("image") ){
				return "/resources/";
			}else{
				return "/files/";
			}
		}
		
		if( file_type.equals("image") ){
			return AppConfig.getInstance().getStringValue("imagePath") + "custom/";
		}
		return "/dnload/";
	}

	/**
	 * Returns the absolute upload folder of the given site
	 * @param file_type The file type, e.g. 'dnload' or 'image'
	 * @param site_name The site name; the default folders are used if it is empty
	 * @return The upload folder
	 */
	public static String getUploadPathForAnySite(String file_type, String site_name ) {
		String path = StaticConfig.getInstance().getWebRootDir(true) + "/webapps/ROOT/";
		boolean siteNameProvided = (site_name != null && site_name.length() > 0);
		// Site specific folders under the site's profile
		if( siteNameProvided ){
			if( file_type.equals("image") ){
				path += "profiles/" + site_name + "/" + "resources/";
			}else{
				path += "profiles/" + site_name + "/" + "dnload/";
			}
		} else {
			if( file_type.equals("image") ){
				path += AppConfig.getInstance().getStringValue("imagePath") + "custom/";
			}else{
				path += "dnload/";
			}
		}
		return path;
	}

	public boolean handle() {
		String FT 		= request.getParameter("ft");  // File type, e.g. 'dnload' or 'image'
		String ACTION 	= request.getParameter("action");
		String SUBDIR 	= request.getParameter("subdir");
		
		if( FT == null ){
			FT = "dnload";
		}

		if( SUBDIR == null ){
			SUBDIR = "";
		}
		
		if( ACTION == null ){ // First time user comes in, show the upload page
			
			request.setAttribute("ft", FT);
			String msg = null; 
			if( FT.equals("dnload") ){
				msg = "This page is used to upload binary files from your machine to the server." +
					" Click the <b>Browse</b> button to select a file. Finally, click the <b>Upload</b> button to upload.";
			}else if( FT.equals("image") ){
				msg = "This page is used to upload images from your machine to the server. " +
					"You can upload .GIF, .JPG and .PNG files. To upload multiple files, " +
					"create a zipped archive containing all images and upload that zipped file.<br><br>" +  
					"Click the <b>Browse</b> button to select a file. Finally, click the <b>Upload</b> button to upload.";
			}
			request.setAttribute("infoMsg", msg);
			request.setAttribute("subdir", SUBDIR);
			
			dispatchToJsp( "FileUpload.jsp" );
			
			return true;
		}else if( ACTION.equals("save") ){ // Save the file
			uploadFiles( FT );
			return false;
		}
		return false;
	}
	
	
	protected void uploadFiles(String FT) {
		final String SUBDIR = request.getParameter("subdir");
		final List fInfo = uploadFiles(request, FT, SUBDIR );
		if( fInfo == null || request.getAttribute( "UploadFailed" ) != null ){
			displayError("Error", "Unable to upload one or more files");
			return ;
		}
		
		request.setAttribute("uploadedFiles", fInfo);
		request.setAttribute("ft", FT);
		request.setAttribute("infoMessage", "<h1>File upload status</h1>Following files where successfully updated");

		dispatchToJsp( "UploadedFileStatus.jsp" );

		return ;
	}
	
	
	/** Same as the five argument version, without collecting the form fields.
	 */
	public List uploadFiles( final HttpServletRequest req,
									final String 			 FT,
									final String 			 TARGET_DIR,
									final String 			 SUBDIR ){
		return uploadFiles(req, FT, TARGET_DIR, SUBDIR, null);
	}

	/**
	 * The the target directory must have the site name (could be local directory)
	 * 
	 * @param req
	 * @param FT		Could be 'dnload' or 'image'
	 * @param TARGET_DIR		The top most level of target directory (including dnload or resources folder)
	 * @param passedSubDir			Any sub directory given, Note that it may not have the / character at the end.
	 * @param formFields		Receives the form fields of the request, may be null
	 * @return A list of ImageInfo objects for the uploaded files, tagged with the upload comment
	 * (form field "comment", else session attribute "UploadComment"), or null if the request could not be parsed
	 * or the sub directory lies outside TARGET_DIR. A file that could not be stored sets the request attribute "UploadFailed".
	 */
	public List uploadFiles( final HttpServletRequest req,
						    	    final String 			 FT,
						    	          String 			 TARGET_DIR,
						    	    final String 			 passedSubDir,
						    	    final Map                formFields ){
		String SUBDIR = passedSubDir;
		if( SUBDIR == null ){
			SUBDIR = "";
		}
		if( SUBDIR.length() > 0 ){
			SUBDIR += "/";
			// An empty TARGET_DIR leaves the whole path to the sub directory; else it must stay inside TARGET_DIR
			if( TARGET_DIR.length() > 0 && isInFolder( new File(TARGET_DIR + SUBDIR), TARGET_DIR ) == false ){
				return null;
			}
			TARGET_DIR += SUBDIR; 
		}
		
		File f = new File(TARGET_DIR);
		if( f.exists() == false ){
			f.mkdir();
		}
		DiskFileUpload upload = new DiskFileUpload();
		upload.setSizeMax(Integer.MAX_VALUE - 1);
        upload.setSizeThreshold(500000); // Primary memory
        upload.setRepositoryPath(TARGET_DIR);
		upload.setProgressListener( FileUploadStatusManager.getInstance().createListener( req.getSession().getId() ) );
		// Use a custom header encoding if one is given as a system property
		if( System.getProperty("velronia.http.header.encoding") != null ){
			LoggingFW.log(LoggingFW.DEBUG, "com.velronia.sradef.handler.FileUpload", "Using custom header encoding: " + System.getProperty("velronia.http.header.encoding") );
			upload.setHeaderEncoding( System.getProperty("velronia.http.header.encoding") );
		}
		
		// Following list holds the info of the uploaded and extracted files
		List fInfo = new ArrayList(10);
		final Map fields = (formFields != null) ? formFields : new HashMap();
		FileUploadStatusManager.getInstance().markSessionStart( req.getSession().getId() );
		try{
			final List items = upload.parseRequest(req);
			for(int i=0; i < items.size(); i++){
				FileItem fi = (FileItem)items.get(i);
				if( fi == null){
					continue;
				}
				try{
					if( fi.isFormField() == false && fi.getSize() > 0){
						LoggingFW.log(LoggingFW.DEBUG, "com.velronia.sradef.handler.FileUpload", "Uploading " + fi.getName() + ", file size = " + fi.getSize() );
						File ff = new File(fi.getName());
						File target = createUploadFile( TARGET_DIR, ff.getName(), FT );
						if( isServedScript( target ) ){
							throw new IOException( "The web server would run " + target.getName() + " as a page" );
						}
						String file_name = target.getPath();
						fi.write( target );
						
						if( extractZippedImages(FT, file_name, TARGET_DIR, SUBDIR, fInfo, req) == false ){
							// Prepare file info object
							ImageInfo fInfoObj = new ImageInfo( file_name );
							FileUpload.getUploadPath( FT, false, req );
							
							fInfo.add( fInfoObj );
						}
					} else if( fi.isFormField() ){
						fields.put( fi.getFieldName(), fi.getString() );
					}
				} catch( Exception exp ){
					LoggingFW.log( LoggingFW.ERROR, "com.velronia.sradef.handler.FileUpload", "Unable to save uploaded file to temp directory. " + exp.getMessage() );
					req.setAttribute( "UploadFailed", fi.getName() );
				}
			} // for
		}catch( FileUploadException fileupload_exp ){
			return null;
		} finally {
			FileUploadStatusManager.getInstance().remove( req.getSession().getId() );
		}
		String comment = (String) fields.get( "comment" );
		if( comment == null ){
			comment = (String) req.getSession().getAttribute( "UploadComment" );
			req.getSession().removeAttribute( "UploadComment" );
		}
		for( int i = 0; i < fInfo.size(); i++ ){
			((ImageInfo) fInfo.get(i)).setTag( comment );
		}
		return fInfo;
	}
	
	public List uploadFiles( HttpServletRequest req, String FT, String subdir ){
		return uploadFiles( req, FT, getUploadPath( FT, true, req), subdir );
	}

	/**
	 * Returns the file an upload is written to; subclasses may choose another one.
	 * 
	 * @param dirPath The folder, ending with a separator
	 * @param fileName The uploaded file's name
	 * @param fileType The file type, e.g. 'dnload' or 'image'
	 * @return The file in dirPath under the uploaded name
	 */
	protected File createUploadFile( String dirPath, String fileName, String fileType ){
		return new File( dirPath, fileName );
	}

	/**
	 * @return true if the file is the folder itself or lies below it, once '..' and links are resolved
	 */
	static boolean isInFolder( File file, String folder ){
		try{
			return file.getCanonicalFile().toPath().startsWith( new File(folder).getCanonicalFile().toPath() );
		}catch( IOException _exp ){
			return false;
		}
	}

	/**
	 * @return true if the file lies below the web root under a name the web server runs as a page (*.jsp, *.jspx)
	 */
	static boolean isServedScript( File file ){
		try{
			String name = file.getCanonicalFile().getName().toLowerCase();
			return ( name.endsWith(".jsp") || name.endsWith(".jspx") ) && isInFolder( file, StaticConfig.getInstance().getWebRootDir(true) );
		}catch( IOException _exp ){
			return true;
		}
	}

	/**
	 * @param fileName A file name, e.g. "report.txt"
	 * @return The name with the current time added before the extension, e.g. "report_20240131-235959-123.txt"
	 */
	protected String getRenamedFileSuffix( String fileName ){
		String stamp = new java.text.SimpleDateFormat( "yyyyMMdd-HHmmss-SSS" ).format( new java.util.Date() );
		int dot = fileName.lastIndexOf( '.' );
		return dot > 0 ? fileName.substring( 0, dot ) + "_" + stamp + fileName.substring( dot ) : fileName + "_" + stamp;
	}
}
