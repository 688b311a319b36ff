/*
 * Adapts the generic file-explorer server to per-user folders by resolving each request's session
 * to a user account whose home folder, mapped shared folders and public folders become mounting
 * points keyed by a name plus a trailing '$'. Path resolution turns such a key back into a
 * directory, and when the user or folder cannot be resolved it returns a fixed sentinel path that
 * public-link creation later checks for. Around base-class paste, zip, unzip and delete operations
 * it adds audit records and keeps the user's recorded home-folder disk usage current. File notes
 * live in a comments directory under the data folder, and client settings are assembled from
 * system properties, app config and license level.
 */
package com.velronia.wefmanager.server;

import com.velronia.ajaxfe.client.AFEException;
import com.velronia.ajaxfe.client.ConfigParamHolder;
import com.velronia.ajaxfe.client.FileNoteHolder;
import com.velronia.ajaxfe.client.MountingPoint;
import com.velronia.ajaxfe.client.PasteOptions;
import com.velronia.ajaxfe.server.DefaultFileManagerServer;
import com.velronia.commons.comments.CommentStore;
import com.velronia.commons.comments.FileComment;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.CommonUtils;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.servlet.helper.AdminWorker;
import com.velronia.wefmanager.audit.AuditLogger;
import com.velronia.wefmanager.bean.Brander;
import com.velronia.wefmanager.users.FolderHolder;
import com.velronia.wefmanager.users.UserFolder;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;
import com.velronia.wefmanager.util.UsageTipBuilder;
import com.velronia.wefmanager.util.AlertManager;
import com.velronia.wefmanager.util.ExplorerCallback;
import com.velronia.wefmanager.util.SerialValidator;
import com.velronia.wefmanager.util.PublicLinkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <p>
 * This is the concrete file manager server for WEF Manager. It overrides a few
 * methods from the base {@link DefaultFileManagerServer} to provide
 * customization.<br>
 * The important methods to consider are:
 * <ul>
 * <li> {@link #getMountingPoints(HttpServletRequest)}
 * <li> {@link #getAbsolutePathFromMountingPoint(HttpServletRequest, String)}
 * <li> {@link #checkForAccess(HttpServletRequest, String, boolean)}
 * <li> {@link #getConfigParameters(HttpServletRequest, HttpServletResponse)}
 * <li> {@link #handleMultipleFilesDownload(HttpServletRequest, String, String, String[])}
 * </ul>
 * </p>
 * <p>
 * Package name <code> com.velronia.wefmanager.server</code>
 * </p>
 *
 */
public final class UserFileManagerServer extends DefaultFileManagerServer
{
    /**
     * Directory name for multiple-file download zips, read once from a system property; being
     * relative by default, it resolves against the JVM working directory.
     */
    public static final String zipTempDirName; 

    
    /**
     * Folder name for stored file notes, appended to the data folder by getFileCommentsDir.
     */
    private static String fileCommentsDirName;

    /**
     * Runs once when the class loads, so later changes to these system properties are not seen.
     */
    static
    {
    	zipTempDirName = System.getProperty("synaman.tmpdir.4zipped.files", "tmpZipDir"); 
    	fileCommentsDirName = System.getProperty("file.comments.dir", "FileComments");
    }
    
    /**
     * Places the comments folder under the configured data folder when one is set, otherwise uses
     * the bare relative name; the folder is created on each call if missing, and the result of
     * mkdirs is not checked, so the returned directory may still not exist.
     */
    public static File getFileCommentsDir()
    {
    	String sDataFolder = com.velronia.sradef.config.StaticConfig.getInstance().getDataFolder();
    	String sNewPath = null;
    	if (sDataFolder != null && sDataFolder.length() > 0)
    		sNewPath = sDataFolder + File.separator + fileCommentsDirName;
    	else
    		sNewPath = fileCommentsDirName;
    	File dir = new File(sNewPath);
    	if (!dir.exists()) dir.mkdirs();
    	return dir;
    }
    
    /**
     * The user's home folder is always accessible; everything else is checked by the base class.
     * @param   req                     HTTP Request Object
     * @param   currentPath     Matching key to MountingPoint objects
     */
	@Override
	public final boolean checkForAccess(HttpServletRequest req, String currentPath, boolean isUpload)
	{
		// Both the bare home key and its '$'-suffixed form bypass the base-class check;
		// currentPath must be non-null or equals throws.
		if (currentPath.equals("SYNAMAN_USER_HOME$") || currentPath.equals("SYNAMAN_USER_HOME")) return true;
		return super.checkForAccess(req, currentPath, isUpload);
	}
    
    /**
     * Resolves the target through getFilePath; an empty or null fileName makes the note belong to
     * the folder itself, and null is returned when the file is missing or no comment is stored.
     */
    @Override
    public final FileNoteHolder fetchFileNote(HttpServletRequest req, String currentPath, String path, String fileName, boolean isHtml) 
    {
    	File file = null;
    	
    	if(fileName != null && fileName.length() > 0) file = new File(getFilePath(req, currentPath, path), fileName);
    	else file = getFilePath(req, currentPath, path);
    	if (!file.exists()) return null;
    	
    	FileComment commentHolder = CommentStore.getInstance().fetchComment(getFileCommentsDir(), file);
    	if (commentHolder == null) return null;
    	FileNoteHolder noteHolder = new FileNoteHolder();
    	noteHolder.setAuthor(commentHolder.getAuthor());
    	noteHolder.setCreatedOn(commentHolder.getCreatedOn());
    	// The HTML flag is set in both branches, including when the raw note is returned.
    	noteHolder.setHTML(true);    	
    	noteHolder.setLastModifiedOn(commentHolder.getLastModifiedOn());
    	if (isHtml)
    	{
	    	// Only the author is escaped; the date header and the stored note body are
	    	// concatenated into the wrapper as they are.
	    	noteHolder.setNote("<div style='margin:10px;'><span style='border-bottom: 1px solid #CCCCCC'><b>By: " + escapeHtml(commentHolder.getAuthor()) + 
	    			"</b> on " + CommonUtils.formatDate(commentHolder.getLastModifiedOn()) + 
	    			"</span><br><br>" + commentHolder.getNote() + "</div>");
    	}
    	else
    	{
    		noteHolder.setNote(commentHolder.getNote());
    	}
    	return noteHolder;
    }    

    /**
     * Replaces the five HTML-significant characters with entities and copies all others; null in
     * gives null out, and for example "A&B" becomes "A&amp;B".
     */
    private static String escapeHtml(String s)
    {
    	if (s == null) return null;
    	StringBuilder sb = new StringBuilder(s.length());
    	for (int i = 0; i < s.length(); i++)
    	{
    		char c = s.charAt(i);
    		switch (c)
    		{
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '&': sb.append("&amp;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&#39;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Overriding the base method to do some additional work.
     */
	@Override
	public final String generatePublicLink(HttpServletRequest req, // Servlet Request object
					String currentPath, // Name of root folder
					String path, // The selected path
					String[] fileNames, // File Names
					boolean isUpload, // True for an upload link, false for a download link
					int expirationDuration, // Link expiration period in days, -1 for never
					boolean isInternet, // True for the internet address, false for the local one
				    String sEndUserName,
				    String sEndUserEMail,
				    String sCCUserEMail,
				    String sSubject,
				    String sMessage,
				    String sPassword,
				    boolean isNotify // True if user wants to be notified when link is used
				    )
	{
		/**
		 * Syntax checks for file names and emails
		 */
		if (fileNames != null && fileNames.length > 0)
		{
			// Each name goes through isFileNameKosher, which also alerts administrators, and the
			// first rejected name ends the request with the message.
			for (int i=0; i<fileNames.length; i++)
			{
				if (!isFileNameKosher(req, fileNames[i]))
		    	{
		    		return "Invalid path detected. This event is logged";
		    	}
			}
		}
		// The end-user email is validated only when it is non-blank after trimming.
		if (sEndUserEMail != null && sEndUserEMail.trim().length() > 0)
		{
			if (!Mailer.isValidEmail(sEndUserEMail))
			{
				return "End user's email does not appear to be a valid email address. Cannot proceed.";
			}
		}
		// The CC email is validated whenever it is non-empty; unlike the end-user email it is not
		// trimmed before the emptiness test.
		if (sCCUserEMail != null && sCCUserEMail.length() > 0 && !Mailer.isValidEmail(sCCUserEMail))
		{
			return "CC email does not appear to be a valid email address. Cannot proceed.";
		}
		// Download links need at least one file, while an upload link may have none.
		if (!isUpload && (fileNames == null || fileNames.length == 0)) return "You must select at least one file when creating a public download link";
		
    	// Every resolution failure (no user, unknown folder, disallowed folder, no home directory)
    	// yields the sentinel path, so finding its name here is how this method refuses such
    	// requests.
    	String absRootPath = getAbsolutePathFromMountingPoint(req, currentPath).getAbsolutePath();
    	if (absRootPath.indexOf("Example.Garbage.Or.Invalid.Or.Tricky.File.Path") >= 0)
    	{
    		return "Invalid path detected. This event is logged";
    	}
    	// The sub-path is appended directly, so it must begin with a separator; root /data/alice
    	// with path /docs gives /data/alice/docs.
    	path = absRootPath + path;
		// Validation errors above and this call's result are both returned as strings to the
		// client.
		return PublicLinkManager.getInstance().sendPublicLinkEmail(req, currentPath, path, fileNames, isUpload, expirationDuration, isInternet, sEndUserName, sEndUserEMail, sCCUserEMail, sSubject, sMessage, sPassword, isNotify);    		
	}
    
	
    /**
     * This should match with the <code>MountingPoint</code> entries.
     * 
     * @param mountingPoint A non-null value
     */
    @Override
    public final File getAbsolutePathFromMountingPoint(HttpServletRequest  req, String mountingPoint) 
	{
    	// Strip the trailing '$' of the mounting point key
		mountingPoint = mountingPoint.substring(0, mountingPoint.length() - 1);
    	// With the '$' removed, a key such as "Projects$" becomes "Projects", which is then
    	// compared with the home key and with folder primary keys.
    	UserHolder user = getLoggedInUser(req);
    	// Failures return the sentinel relative path instead of null, so callers can always call
    	// getAbsolutePath on the result.
    	if (user == null) 
    	{
    		// This should never happen. Lets make invalid path that is extremely unlikely to validate
    		return new File("Example.Garbage.Or.Invalid.Or.Tricky.File.Path");
    	} 
    	else 
		{
    		if (mountingPoint.equals("SYNAMAN_USER_HOME")) 
    		{
    			File fHomeDir = user.getHomeDirectory();
    			if (fHomeDir == null) return new File("Example.Garbage.Or.Invalid.Or.Tricky.File.Path");
    	        return fHomeDir;
    		} 
    		{	
		    	// A folder record found by key is not enough; isFolderAccessible must also find
		    	// the key among the user's mappings or the public folders.
		    	FolderHolder fholder = UserManager.getInstance().fetchFolderByPk(mountingPoint, user);
	    		if (fholder != null)
	    		{
	    			if (isFolderAccessible(user, mountingPoint))
	    			{
		    			// Made absolute so a relative path stored in the folder record resolves
		    			// against the working directory.
		    			return (new File(fholder.getPath())).getAbsoluteFile();
	    			}
	    			else
	    			{
	    				// A disallowed folder logs a warning and sends a level-2 alert with the
	    				// user's login before the sentinel is returned.
	    				LoggingFW.log(LoggingFW.WARN, this, "User " + user.getLogin() + " tried accessing an unauthorized resource: " + 
	    						mountingPoint);
	    				AlertManager.getInstance().sendAlert(req, 2, "User tried to switch to a folder that is not allowed. This could be a hacking attempt. " + mountingPoint , user.getLogin());
	    				return new File("Example.Garbage.Or.Invalid.Or.Tricky.File.Path");
	    			}
	    		}
	    		else 
	    		{
	    			// Unknown folder
	    			return new File("Example.Garbage.Or.Invalid.Or.Tricky.File.Path");
	    		}
    		}
		}
	}
    
	/**
	 * Read configuration data to associate with
	 * -	Upload URL
	 * -	Download URL
	 * -	Window Title
	 */
	@Override
	public final ConfigParamHolder getConfigParameters(HttpServletRequest req, HttpServletResponse resp) 
	{
		ConfigParamHolder cph = new ConfigParamHolder();

		// The upload URL comes from a system property; the download and preview URLs below are
		// fixed relative strings and are not prefixed with the proxy directory.
		String uploadUrl = System.getProperty("synaman.file.upload.url", "/app?operation=up");
		// Prefix the upload URL with the proxy directory when one is configured
		String proxyDir = AppConfig.getInstance().getStringValue("modProxyDirectoryName");
		// "_BLANK_" counts as no proxy; with proxy "/files" the default becomes
		// "/files/app?operation=up".
		if (proxyDir != null && proxyDir.length() > 0 && !proxyDir.equals("_BLANK_")) uploadUrl = proxyDir + uploadUrl;
		cph.setUploadUrl(uploadUrl);
		cph.setDownloadUrl("app?operation=dn&fn=");
		cph.setPreviewUrl("app?operation=dn&preview=true&fn=");
		cph.setWindowTitle(Brander.getInstance().getExplorerTitle());
		cph.setDefaultSubjectDownload(AppConfig.getInstance().getStringValue("publicLinkDownloadSubject", "Link to download file."));
		cph.setDefaultSubjectUpload(AppConfig.getInstance().getStringValue("publicLinkUploadSubject", "Link to upload file."));
		// Missing settings default to "true", and the comparison ignores case.
		cph.setAllowFileNote(AppConfig.getInstance().getStringValue("enableNotes", "true").equalsIgnoreCase("true"));
		// The expiration index defaults to 6 when not configured.
		cph.setPubLinkExpIndex(AppConfig.getInstance().getIntValue("publicLinkExpIndex", 6));
		cph.setUploadMessage(AppConfig.getInstance().getStringValue("dndUploadMessage", "Drag files here to upload or click the upload button to select one or more files."));
		cph.setUploadMessageWhenDndNotSupported(AppConfig.getInstance().getStringValue("dndUploadMessageWhenNotSupported", "Click the upload button to select one or more files."));
		cph.setAllowVersioning(false);
		// This property must equal "true" exactly, unlike the case-insensitive config flags above.
		cph.setNotifyCreator(System.getProperty("auto.check.notify.in.publiclinks", "true").equals("true"));
		
		// Only ever switched on here; when disabled the holder keeps its own default.
		if (!AppConfig.getInstance().getBooleanValue("disableDragDropUpload")) cph.setAllowDragDropUpload(true);
		
		SerialValidator sv = new SerialValidator();
		int level = sv.getLicenseLevel();
		int nTrialDays = SerialValidator.getTrialDaysRemaining(); 
		// Level below 2 is non-professional with trial state 1 once trial days go negative, else
		// 3; level 2 or more is professional with state 2, except exactly 100 which gives 3, so
		// level 5 gives 2.
		if (level < 2)
		{
			cph.setProfessional(false);
			if (nTrialDays < 0) 
				cph.setTrialPeriodOver(1);
			else 
				cph.setTrialPeriodOver(3);
		}
		else
		{
			cph.setProfessional(true);
			if (level != 100)
				cph.setTrialPeriodOver(2);
			else
				cph.setTrialPeriodOver(3);
		}
		
		cph.setAllowPublicLinks(AppConfig.getInstance().getStringValue("enablePublicLinks", "true").equalsIgnoreCase("true"));
		// Plex users get the opposite of the configured public link setting
    	UserHolder user = getLoggedInUser(req);
    	if (user != null)
    	{
    		// For a user whose isPlex is true the configured setting is inverted, so
    		// enablePublicLinks false becomes true for that user.
    		if (user.isPlex()) cph.setAllowPublicLinks(!cph.isAllowPublicLinks());
    	}

		
		UsageTipBuilder lic = new UsageTipBuilder();
		String sUsageTip = lic.getUsageTip(req, resp);
		// A blank or null tip leaves the holder's usage tip unset.
		if (sUsageTip != null && sUsageTip.trim().length() > 0) cph.setUsageTip(sUsageTip);
		
		return cph;
	}
	
	
	/**
	 * Return the absolute path of the file or folder located in currentPath and named by path
	 */
	@Override
	public final File getFilePath(HttpServletRequest req, String rootDir, String currentSubPath)
	{
		// A sub-path without a leading slash or backslash gets "/" prepended, so "docs" becomes
		// "/docs"; a null sub-path is concatenated as "/null".
		if (currentSubPath == null || !currentSubPath.startsWith("/")  && !currentSubPath.startsWith("\\"))
		{
			return super.getFilePath(req, rootDir, "/" + currentSubPath);
		}
		return super.getFilePath(req, rootDir, currentSubPath);
	}
	
	
	/**
	 * If the file is not a directory, this method provides an image name that corresponds to the file name
	 *  
	 */
	@Override
	public final String getImagePath(File file) 
	{
		// The guard avoids building the log string when debug logging is off.
		if (LoggingFW.isDebugEnabled(this)) LoggingFW.log(LoggingFW.DEBUG, this, "selected file: " + file.getName());
		if (file.isDirectory())
		{
			return "images/folder.gif";
		}
		else
		{
			// The icon is the lowercased extension plus ".png" looked up under the web root, so
			// "Report.PDF" maps to images/icons/pdf.png when that file exists and to the generic
			// icon otherwise.
			String ext = getFileExtension(file);
			String sWebRootDir = com.velronia.sradef.config.StaticConfig.getInstance().getWebRootDir(true);
			File imageFile = new File(sWebRootDir + "/webapps/ROOT/images/icons/" + ext.toLowerCase() + ".png");
			if (imageFile.exists())
			{
				return "images/icons/" + imageFile.getName();
			}
			else
			{
				return "images/icons/generic.png";
			}
		}
	}

	/**
	 * The login name is the Worker attribute's label, falling back to the "loggedInUserName"
	 * attribute when there is no worker or its label is null; getSession() creates a session if
	 * the request has none.
	 */
	private static UserHolder getLoggedInUser(HttpServletRequest req)
	{
    	AdminWorker worker = (AdminWorker) req.getSession().getAttribute("Worker");
    	String userName = null;
    	if (worker == null)
    	{
    		userName = (String) req.getSession().getAttribute("loggedInUserName");
        	if (userName == null) return null;
    	}
    	else
    	{
    		userName = worker.getLabel();
    		if (userName == null)
    		{
    			userName = (String) req.getSession().getAttribute("loggedInUserName");
    		}
    	}

    	return UserManager.getInstance().fetchUserByLogin(userName);
	}
	
	@Override
	public final MountingPoint[] getMountingPoints(HttpServletRequest request) 
	{
    	UserHolder user = getLoggedInUser(request);
    	// No resolved user yields null rather than an empty array.
    	if (user == null) return null;
    	List userFolders = user.getFolderMappings();
    	List publicFolders = UserManager.getInstance().getPublicFolders();
    	
    	File homeDir = user.getHomeDirectory();
    	// Sized exactly for home (0 or 1), mappings and public folders, filled in that order, so
    	// home plus two mappings plus three public folders gives six entries with home at index 0.
    	MountingPoint[] list = new MountingPoint[userFolders.size() + publicFolders.size() + (homeDir == null ? 0 : 1)];
		
		int ndx = 0;
		if (homeDir != null)
		{
			// The home entry is always readable and writable, and its key carries the '$' that
			// getAbsolutePathFromMountingPoint strips.
			list[ndx] = new MountingPoint("Home", "SYNAMAN_USER_HOME$", true, true);
			ndx++;
		}
		
		for (int i=0; i<userFolders.size(); i++)
		{
			// Mapped folders use their primary key as display name and key stem, with read and
			// write taken from the mapping.
			list[ndx] = new MountingPoint(((UserFolder) userFolders.get(i)).getSharedFolderNamePk(), ((UserFolder) userFolders.get(i)).getSharedFolderNamePk() + "$", ((UserFolder) userFolders.get(i)).isAllowRead(), ((UserFolder) userFolders.get(i)).isAllowWrite());
			ndx++;
		}

		for (int i=0; i<publicFolders.size(); i++)
		{
			// Public folders use their public read and write flags; a folder that is both mapped
			// and public appears twice, once per source.
			list[ndx] = new MountingPoint(((FolderHolder) publicFolders.get(i)).getPkName(), ((FolderHolder) publicFolders.get(i)).getPkName() + "$", ((FolderHolder) publicFolders.get(i)).isPublicRead(), ((FolderHolder) publicFolders.get(i)).isPublicWrite());
			ndx++;
		}
		return list;
	}
	
	/**
	 * Folder in which zip files for multiple-file downloads are created; created if missing.
	 */
    @Override
	protected final File getTempFilePathForZippedFiles()
	{
    	// Resolved against the working directory and created on demand; mkdirs failure is not
    	// reported.
    	File file = new File(zipTempDirName);
    	if (!file.exists())
    	{
    		file.mkdirs();
    	}
		return file;
	}

	/**
     * Records an audit entry for every file of a multiple-file download.
	 */
	@Override
	protected final void handleMultipleFilesDownload(HttpServletRequest req, String currentPath, String path, String[] files) 
	{
		// An empty array returns before anything is logged.
		if(files.length==0) return;
		LoggingFW.log(LoggingFW.INFO, this, "Multiple file path: " + path);
		File f = getFilePath(req, currentPath, path);
		for (int i=0; i<files.length; i++)
		{
			// One event per selected name, each built from the resolved folder path, a separator
			// and the name, prefixed by a space.
			com.velronia.ajaxfe.events.EventRecorder.getInstance().recordEvent(req, ExplorerCallback.MULTI_FILE_DOWNLOAD, " " + f.getAbsolutePath() + File.separator + files[i]);
		}
	}
	

	@Override
	public final boolean includeSubFolders(HttpServletRequest req, String storedRootName)
	{
    	UserHolder user = getLoggedInUser(req);
    	if (user == null) return false;
    	// A null key is treated as empty, and '$' is stripped only when present, so both key forms
    	// match.
    	String rootName = storedRootName;
		if (rootName == null) rootName = "";
		if (rootName.endsWith("$")) rootName = rootName.substring(0, rootName.length() - 1); 
		if (rootName.equals("SYNAMAN_USER_HOME")) return true;
    	List userFolders = user.getFolderMappings();
		// The first mapping whose key matches decides with its include-folders flag, before public
		// folders are considered.
		for (int i=0; i<userFolders.size(); i++)
		{
			if (((UserFolder) userFolders.get(i)).getSharedFolderNamePk().equals(rootName))
			{
				return ((UserFolder) userFolders.get(i)).isIncludeFolders();
			}		
		}
		// Public folders allow sub-folders only when this config flag is set; anything unmatched
		// gets false.
		if (AppConfig.getInstance().getBooleanValue("allowSubDirs4PublicFolders"))
		{
	    	if (UserManager.getInstance().isPublicFolder(rootName)) return true;
		}
		return false;
	}
	
   
	
	/**
	 * Call the super class to determine whether or not the request is kosher. If not alert the administrators
	 */
	@Override
	public final boolean isFileNameKosher(HttpServletRequest req, String fileName) 
	{
		// The decision comes entirely from the base class; this only adds a level-2 alert, and
		// only when a user resolves.
		boolean isKosher = super.isFileNameKosher(req, fileName);
		if (!isKosher) 
		{
			UserHolder user = getLoggedInUser(req);
	    	if (user != null) 
	    	{
				AlertManager.getInstance().sendAlert(req, 2, "User tried to switch to a folder that is not allowed. This could be a hacking attempt. " + fileName, user.getLogin());
	    	}
		}
		return isKosher;
	}
	
	
	/**
	 * Throws an exception unless a user is logged in or the session holds a worker with a label and a
	 * non-zero access level.
	 */
	@Override
	protected final void validateSession(HttpServletRequest request) throws AFEException
	{
		// A resolved user always passes; otherwise a Worker must exist with a label and a non-zero
		// access level, and both failures throw the same session-expired exception.
		if (getLoggedInUser(request) == null) 
		{
	    	AdminWorker worker = (AdminWorker) request.getSession().getAttribute("Worker");
	    	// Do this as a fail-safe so that a null reference is never passed to a method that 
	    	// does not handle null references
	    	if (worker == null)
	    	{
	    		throw new AFEException("Your session has expired. Please reconnect to the remote machine.", true);
	    	}    	
	    	else if (worker.getLabel() == null || worker.getAccessLevel() == 0)
	    	{
	    		throw new AFEException("Your session has expired. Please reconnect to the remote machine.", true);
	    	}    	
		}
	}
	

	@Override
	public final PasteOptions paste(HttpServletRequest request, String currentPath, String currentFolder, PasteOptions options) throws AFEException 
	{
		PasteOptions result = super.paste(request, currentPath, currentFolder, options);
		UserHolder user = getLoggedInUser(request);
		if (user != null)
		{
			// Runs only after the base paste returns normally; a thrown AFEException skips the
			// recalculation.
			if (currentPath.startsWith("SYNAMAN_USER_HOME")) user.calculateDiskUsage();
		}
		return result;
	}

	
	@Override
	protected final boolean isQuotaReached(HttpServletRequest req, String currentPath)
	{
    	UserHolder user = getLoggedInUser(req);
		// Only the home folder is subject to quota; shared and public folders never report it
		// reached.
		if (user != null && (currentPath.equals("SYNAMAN_USER_HOME") || currentPath.equals("SYNAMAN_USER_HOME$")))
		{
			return user.isOverQuota();
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Home is always allowed; otherwise the name must match a mapping key, then a public folder
	 * key, by linear scan.
	 */
	private static boolean isFolderAccessible(UserHolder user, String folderName)
	{
		if (folderName.equals("SYNAMAN_USER_HOME")) return true;
		List folderMappings = user.getFolderMappings();
		for (int i=0; i<folderMappings.size(); i++)
		{
			if (((UserFolder) folderMappings.get(i)).getSharedFolderNamePk().equals(folderName))
			{
				return true;
			}
		}
		
		List publicFolders = UserManager.getInstance().getPublicFolders();

		for (int i=0; i<publicFolders.size(); i++)
		{
			if (((FolderHolder) publicFolders.get(i)).getPkNameNeverNull().equals(folderName))
			{
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Lowers the recorded disk usage of the user when files are deleted from the home folder.
	 */
	@Override
    protected final void notifyDeletion(HttpServletRequest req, String sRoot, long nBytesDeleted, int nFilesDeleted)
    {
    	UserHolder user = getLoggedInUser(req);
		if (user != null && sRoot.startsWith("SYNAMAN_USER_HOME"))
		{
    		// Subtracts the deleted bytes and clamps at zero, so usage 100 with 150 bytes deleted
    		// is stored as 0.
    		long curValue = user.getActualDiskUsage();
    		long newValue = curValue - nBytesDeleted;
    		user.setActualDiskUsage(newValue >= 0 ? newValue : 0);
		}
    }
	
	
	@Override
	public final String setFileNote(HttpServletRequest req, String sRoot, String sPath, String sFileName, String sFileNote)
	{
		// The note text is checked before the user or path is looked at.
		if (!com.velronia.sradef.servlet.helper.MailHelper.isParameterValueKosher("fileNote", sFileNote, false))
		{
			return "Unable to save note. Unacceptable characters found in comment";
		}
		
    	UserHolder user = getLoggedInUser(req);
    	if (user == null)
    	{
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to save user comment. User is unknown.");
    		return "Unable to save user comment. Ensure your session is not expired";
    	}
    	
		File file = null;
		if (sFileName == null) sFileName = "";
		// The folder path and file name are checked together; an empty name then means the note
		// attaches to the folder itself.
		if (!isFileNameKosher(req, sPath + sFileName)) return "Tricky path. This event has been logged";
		if (sFileName.trim().length() == 0)
		{
			file = getFilePath(req, sRoot, sPath);
		}
		else
		{
			file = new File(getFilePath(req, sRoot, sPath), sFileName);
		}
		if (!file.exists())
		{
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to find " + file.getAbsolutePath() + ". Cannot associate a comment.");
			return "Request file not found: " + sFileName;
		}
		
		// The note is stored under the user's full name as author; null signals success and any
		// string is an error for the client.
		CommentStore.getInstance().saveComment(getFileCommentsDir(), file, sFileNote, user.getFullNameNeverBlank());
		return null;
	}

	@Override
    public final String unzipFiles(HttpServletRequest req, String sRoot, String sSourcePath, String sZipFileName) throws AFEException
    {
    	String returnVal = super.unzipFiles(req, sRoot, sSourcePath, sZipFileName);
    	
    	// Success here means a non-null result that does not start with "ERROR: "; audit and usage
    	// update happen only then.
    	if (returnVal != null && !returnVal.startsWith("ERROR: "))
    	{
	    	AdminWorker worker = (AdminWorker) req.getSession().getAttribute("Worker");
	    	String userName = "--UnknownUser--";
	    	if (worker != null) userName = worker.getLabel();
			
			// The audit entry names the zip file itself, with the Worker label or
			// "--UnknownUser--" as user.
			AuditLogger.getInstance().logFileEvent(req, new File(getFilePath(req, sRoot, sSourcePath), sZipFileName), 4, userName, 1, this, null);
		
			// Compute new disk usage
			UserHolder user = getLoggedInUser(req);
			if (user != null && sRoot.startsWith("SYNAMAN_USER_HOME"))
			{
				user.calculateDiskUsage();
			}
    	}
    	
    	return returnVal;
    }
	
    @Override
    public final String zipFiles(HttpServletRequest req, String sRoot, String sPath, String sZipFileName, String[] arrPaths) throws AFEException
    {
    	String returnVal = super.zipFiles(req, sRoot, sPath, sZipFileName, arrPaths);
    	// Unlike unzipFiles, success here is signalled by a null result.
    	if (returnVal == null)
    	{
	    	AdminWorker worker = (AdminWorker) req.getSession().getAttribute("Worker");
	    	String userName = "--UnknownUser--";
	    	if (worker != null) userName = worker.getLabel();
	
			File targetFolder = getFilePath(req, sRoot, sPath);
			List files = new ArrayList();  
			
			// Each selected path is resolved relative to the folder the zip was created in.
			for (int i=0; i<arrPaths.length; i++)
			{
				File file = new File(targetFolder, arrPaths[i]);
				files.add(file);
			}
				
			AuditLogger audit = AuditLogger.getInstance();
			
			int auditType = 3;
			
			// Zip names starting with the temporary-download prefix are audited with type 1
			// instead of 3.
			if (sZipFileName.startsWith("SynaManTmpZipFileSuffix_"))
			{
				auditType = 1;
			}
			audit.logFilesEvent(req, files, auditType, userName, 1, this, null);
    	}
    	
    	return returnVal;
    }
}
