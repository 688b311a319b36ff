package com.velronia.wefmanager.util;

import com.velronia.commons.ant.AntUtil;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.MailMessage;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.Tokenizer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.servlet.helper.AdminWorker;
import com.velronia.sradef.servlet.helper.MailHelper;
import com.velronia.wefmanager.bean.ExistingPublicLinkBean;
import com.velronia.wefmanager.bean.ResourceDirector;
import com.velronia.wefmanager.handler.Discovery;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Manages public links. All such links are held here and saved to the
 * public links file.
 */
public final class PublicLinkManager{
	public static final String zipFilenamePrefix = System.getProperty("auto.zip.filename.prefix", "Syn_CombinedFiles_");
	private static PublicLinkManager instance = null;
	
	public static synchronized PublicLinkManager getInstance(){
		if (instance == null){
			instance = new PublicLinkManager();
		}
		return instance;
	}

	/**
	 * Returns the base of a public link URL: protocol, host, optional port and
	 * "/app?operation=". Appending "pubopp&id=" and a link id gives a public link.
	 * @param internet true for the public address, false for the local one
	 * @return String
	 * @throws VelroniaException 
	 */
	public static String buildBaseUrl(boolean internet) throws VelroniaException {
		// Port number
		int p = AppConfig.getInstance().getIntValue("httpPortSSL", 0);
		String protocol = "http://";
		boolean useSSLForPublicLinks = (p > 0 && AppConfig.getInstance().getStringValue("useSSLForPublicLinks", "true").equalsIgnoreCase("true"));
		if (useSSLForPublicLinks){
			protocol = "https://";
		}
		
		// IP address
		String ip = "";
		boolean portAlreadyAdded = false;
		if (internet){
			ip = AppConfig.getInstance().getStringValue("publicIPForUrl","");
			if (ip.trim().length() == 0){
				// Look for discovery url
				if (AppConfig.getInstance().getBooleanValue("discWizardCompleted")){
					String s = AppConfig.getInstance().getStringValue("discoveryDomain", "");
					if (s.length() > 0){
						ip = s + ".synaman.com";
						// The discovery domain is used without a port
						portAlreadyAdded = true;
					}
				}
				
				// Check discovery handler
				if (ip.trim().length() > 0){
					// Domain already set
				}else{
					StringBuffer publicIp = new StringBuffer();
					StringBuffer ipType = new StringBuffer();
					if (!Discovery.getPublicIPType(publicIp, ipType)){
						if (CommonUtils.isValidIpAddress(Discovery.lastPublicIP)){
							ip = Discovery.lastPublicIP;
						}else{
							throw new VelroniaException("Unable to fetch the public IP address for the server where SynaMan is running. Ensure out-bound port 80 is open.");
						}
					}else{
						ip = publicIp.toString();						
					}
				}
			}else{
				// A colon after any "scheme://" prefix marks a port
				int i = ip.indexOf(':', ip.indexOf("//") + 1);
				if (i > 0){
					portAlreadyAdded = true;
				}
			}
		}else{
			ip = AppConfig.getInstance().getStringValue("privateIPForUrl","");
			if (ip.trim().length() == 0){
				ip = AntUtil.getHostName();
			}else{
				int i = ip.indexOf(':', ip.indexOf("//") + 1);
				if (i > 0){
					portAlreadyAdded = true;
				}
			}
		}
		if (!portAlreadyAdded){
			// Set port number
			if (useSSLForPublicLinks){
				p = AppConfig.getInstance().getIntValue("httpPortSSL", 0);
			}else{
				p = AppConfig.getInstance().getIntValue("httpPort", 0);
				if (p <= 0){
					p = AppConfig.getInstance().getIntValue("httpPort2", 0);
				}
			}
			if (p <= 0){
				throw new VelroniaException("Unable to get the port for HTTP server.");
			}
			if (p != 80 && (!useSSLForPublicLinks || p != 443)){
				ip += ":" + p;
			}
		}
		if (ip != null){
			if (ip.toLowerCase().startsWith("http://")){
				ip = ip.substring("http://".length());
			} else if (ip.toLowerCase().startsWith("https://")){
				ip = ip.substring("https://".length());
			}
		}
		
		return protocol + ip + "/app?operation=";
	}

	// Member variables
	private List links = new Vector();

	/**
	 * Constructor
	 */
	private PublicLinkManager(){
		// Load
		loadLinks();
	}

	/**
	 * Return the creation date in ms by parsing the link id.
	 * @param linkId
	 * @return long
	 */
	private long parseCreationDate(String linkId){
		try{
			return CommonUtils.extractTimestamp(linkId);
		}catch(VelroniaException exc){
			LoggingFW.log(LoggingFW.ERROR, this, "Invalid linkId encountered. ID: " + linkId);		// $NON-NLS-1$
			return 0;
		}
	}

	/**
	 * Find a link
	 * @param linkId
	 * @return PublicLink
	 */
	public final PublicLink findLink(String linkId){
		long d = System.currentTimeMillis();
		for (int i = 0; i < links.size(); i++){
			if (((PublicLink)links.get(i)).linkId.equals(linkId) && ((PublicLink)links.get(i)).expirationDate > d){
				return (PublicLink)links.get(i);
			}
		}
		return null;
	}

	/**
	 * Renames the given file to a timestamped backup when its content does
	 * not contain the given text, so that it gets regenerated.
	 * 
	 * Returns the renamed file, or null if nothing was done.
	 *
	 * @param aFile
	 * @param aContextName text the file is expected to contain
	 * @return File
	 */
	public final File renameIfMissing(File aFile, String aContextName){
		if (!aFile.exists()){
			return null;
		}
		
		try{
			String aFileContent = GeneralUtil.readFile(aFile);
			
			if (aFileContent.indexOf(aContextName) != -1){
				return null;
			}
			
			File aRenamedFile = new File(aFile.getParentFile(), aFile.getName() + ".bak." + CommonUtils.formatTimestamp(System.currentTimeMillis()));
			if (!aFile.renameTo(aRenamedFile)){
				return null;
			}

			return aRenamedFile;
		}catch(IOException exc){
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to read " + aFile + ". Error: " + exc.getMessage() + ". Cannot fix template file.");
			return null;
		}
	}

	/**
	 * Creates a public link and, if a recipient email is given, emails it.
	 * @return String HTML message for the user
	 */
	public final String sendPublicLinkEmail(HttpServletRequest aRequest,
											String aMountPoint, String aPath, String[] aFileNames, 
											boolean aForUpload, int aExpirationInDays, boolean aInternet, 
											String aRequestorName, 
											String aRequestorEmail, 
											String aRequestorDisplayName, 
											String aEmailSubject, String aUserMsg, String aLimit, boolean aNotify){
		long d = System.currentTimeMillis() + 86400000L * aExpirationInDays;
		if (aExpirationInDays == -1){
			d = 9999999999999L;
		}

		if (aUserMsg == null || aUserMsg.trim().length() == 0){
			aUserMsg = "No comments.";
		}
		
		try{
			// Get the user object for the current user
			AdminWorker aSystemWorker = (AdminWorker)aRequest.getSession().getAttribute("Worker");
			UserHolder currentUserHolder = null;
			if (aSystemWorker == null){
				currentUserHolder = null;
			}else{
				String aUserLogin = aSystemWorker.getLabel();
				currentUserHolder = UserManager.getInstance().fetchUserByLogin(aUserLogin);
			}
			if (currentUserHolder == null){
				LoggingFW.log(LoggingFW.ERROR, this, "Current user object is null. Cannot send a public link.");
				return "Could not send email due to an internal server error.";
			}
			
			String url = createLink(aMountPoint, aPath, aFileNames, aForUpload, aInternet, d, aRequest.getRemoteAddr(), currentUserHolder.getLogin(), aLimit, aRequestorName, aRequestorEmail, aNotify);
			if (aRequestorEmail == null || aRequestorEmail.trim().length() == 0){
				return "Following link can be used to " + (aForUpload ? " upload files" : " download file(s)") + ".<br><br><a href=\"" + url + "\" target=\"_blank\" >" + url + "</a>";
			}
			
			// Send the email to the requestor
			String dueDate = CommonUtils.formatDate(d);
			boolean noExpiry = (aExpirationInDays < 0);
	    	// Replace content in the template
			String htmlStr = loadTemplate(aForUpload);
			Hashtable ht = new Hashtable();
	    	ht.put("EndUserName",aRequestorName);
	    	ht.put("FileLink",url);
	    	ht.put("Comment", aUserMsg);
	    	if (!noExpiry){
	    		ht.put("ExpirationDate", dueDate);
	    	}else{
		    	ht.put("ExpirationDate", "forever - it does not expire");
	    	}
	    	htmlStr = CommonUtils.replaceTokens(htmlStr, ht, "##");
	    	
	    	String aFormattedSubject = null;
	    	if (aForUpload){
	    		aFormattedSubject = AppConfig.getInstance().getStringValue("publicLinkUploadSubject", "Link to upload file."); 
	    	}else{
	    		aFormattedSubject = AppConfig.getInstance().getStringValue("publicLinkDownloadSubject", "Link to download file.");
	    	}
	    	if (aEmailSubject != null && aEmailSubject.length() > 0){
	    		aFormattedSubject = aEmailSubject;
	    	}
	    	
			MailHelper.initialize();
			MailMessage m = MailHelper.createMessage();
			m.setFromName(currentUserHolder.getFullNameNeverBlank());
			String aFrom = "";
			if (currentUserHolder.getLogin().equalsIgnoreCase("admin")){
				aFrom = AppConfig.getInstance().getStringValue("adminEmail","");
			}else{
				aFrom = currentUserHolder.getEmail();
			}
			m.setFromEmail(aFrom);
			
			String bcc = AppConfig.getInstance().getStringValue("PublicLinkBcc", "");
			if (bcc.equals("BCC_TO_SELF")){
				bcc = aFrom;
			}
			if (bcc.length() > 0 && !Mailer.isValidEmail(bcc)){
				LoggingFW.log(LoggingFW.ERROR, this, "Value for PublicLinkBcc is not a valid email: " + bcc);
				bcc = "";
			}
			boolean isHtml = (AppConfig.getInstance().getStringValue("PublicLinkEmailInHtml", "true").equals("true"));
			m.setCharset("UTF-8");
			m.send(aRequestorEmail, aRequestorDisplayName, bcc, aFormattedSubject, htmlStr, isHtml);
			
			return "An email containing a public link has been sent to <b>" + aRequestorEmail + "</b>. That link is shown below.<br><br><a href=\"" + url + "\" target=\"_blank\" >" + url + "</a>";
		}catch(VelroniaException exc){
			LoggingFW.log(LoggingFW.ERROR, this, exc.getMessage(), exc);
			
			return "Could not send email due to an internal server error.";
		}
	}

	/**
	 * 
	 * @param aMountPoint
	 * @param aPath
	 * @param aFileName
	 * @param aForUpload
	 * @param aInternet
	 * @param aExpirationDate
	 * @param aRemoteAddress
	 * @param aUserAccount
	 * @param aLimit
	 * @param aRequestorName 
	 * @param aRequestorEmail 
	 * @param aNotify
	 * @return String URL for public link. It is NOT HTML encoded
	 * @throws VelroniaException
	 */
	public final synchronized String createLink(String aMountPoint, String aPath, String[] aFileName, boolean aForUpload, boolean aInternet, long aExpirationDate, String aRemoteAddress, String aUserAccount, String aLimit, String aRequestorName, String aRequestorEmail, boolean aNotify)throws VelroniaException{
		if (aRemoteAddress.indexOf(":") >= 0){
			// IPv6 detected
			aRemoteAddress = "127.0.0.1";
		}
		aRemoteAddress = CommonUtils.replace(aRemoteAddress, ".", "A", true);
		aRemoteAddress = CommonUtils.replace(aRemoteAddress, ":", "B", true);
		String linkId = System.currentTimeMillis() + "X" + aRemoteAddress + CommonUtils.randomDigits(5);
		String anchor = buildLinkUrl(aInternet, linkId);

		PublicLink aLink = new PublicLink(this);
		aLink.expirationDate = aExpirationDate;
		aLink.fileNames = CommonUtils.join(aFileName, ":");
		aLink.linkId = linkId;
		aLink.path = aPath;
		aLink.upload = aForUpload;
		aLink.mountPoint = aMountPoint;
		aLink.creator = aUserAccount;
		aLink.notify = aNotify;
		aLink.limit = aLimit.hashCode();
		aLink.recipientEmail = aRequestorEmail;
		aLink.recipientName = aRequestorName;
		
		links.add(aLink);

		// Save
		saveLinks();
		
		return anchor;
	}

	/**
	 * Builds the full URL of a public link.
	 * @param aInternet true for the public address, false for the local one
	 * @param linkId
	 * @return String
	 * @throws VelroniaException
	 */
	private static String buildLinkUrl(boolean aInternet, String linkId) throws VelroniaException{
		return buildBaseUrl(aInternet) + "pubopp" + "&id=" + linkId;
	}

	/**
	 * Loads the upload or download email template from the config folder.
	 * If the file is missing, it is downloaded first.
	 * @return String
	 * @throws VelroniaException if the template can be neither fetched nor read
	 */
	private String loadTemplate(boolean aForUpload) throws VelroniaException{
		String fileName = null;
		if (aForUpload){
			fileName = "PublicUploadTemplate.txt";
		}else{
			fileName = "PublicDownloadTemplate.txt";
		}
		
		File templateFile = new File(StaticConfig.getInstance().getConfigFolder() + fileName);
		if (!templateFile.exists()){
			String url = ResourceDirector.getInstance().getResourceDownloadUrl() + fileName;
			
			try{
				CommonUtils.writeFile(templateFile, GeneralUtil.fetchUrl(url));
			}catch(VelroniaException e){
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to fetch necessary file from Velronia' website.");
				throw e;
			}
		}
		
		try{
			return CommonUtils.readFileWithEncoding(templateFile, "UTF-8");
		}catch(IOException exc){
			LoggingFW.log(LoggingFW.ERROR, this, exc.getMessage(), exc);
			throw new VelroniaException(exc.getMessage(), exc);
		}
	}

	/**
	 * @return File
	 */
	private static File getLinksFile(){
		return new File(StaticConfig.getInstance().getConfigFolder() + "PublicLinks.dat");
	}

	/**
	 * Returns beans describing all held links.
	 * @return List
	 */
	public final List listLinks(){
		List aList = new ArrayList();

		for (int i = 0; i < links.size(); i++){
			ExistingPublicLinkBean aBean = new ExistingPublicLinkBean();
			try{
				aBean.setInternetAnchor(buildLinkUrl(true, ((PublicLink)links.get(i)).linkId));
				aBean.setLocalAnchor(buildLinkUrl(false, ((PublicLink)links.get(i)).linkId));
				aBean.setCreationDate(parseCreationDate(((PublicLink)links.get(i)).linkId));
				aBean.setExpirationDate(((PublicLink)links.get(i)).expirationDate);
				aBean.setLinkId(((PublicLink)links.get(i)).linkId);
				aBean.setUpload(((PublicLink)links.get(i)).upload);
				aBean.setCreator(((PublicLink)links.get(i)).creator);
				aBean.setNotify(((PublicLink)links.get(i)).notify);
				aBean.setInternet(true);
				aBean.setRecipientEmail( ((PublicLink)links.get(i)).recipientEmail );
				aBean.setRecipientName( ((PublicLink)links.get(i)).recipientName );
				aList.add(aBean);
			}catch(VelroniaException exc){
				LoggingFW.log(LoggingFW.ERROR, this, exc.getMessage(), exc);
			}
		}

		return aList;
	}

	/**
	 * Loads all links that have not expired from the links file
	 */
	private void loadLinks(){
		File aFile = getLinksFile();
		if (!aFile.exists()){
			LoggingFW.log(LoggingFW.DEBUG, this, "Public links file not found.");			// $NON-NLS-1$				
			return;
		}
		if (LoggingFW.isDebugEnabled(this)){
			LoggingFW.log(LoggingFW.DEBUG, this, "Public link file exists. File size is: " + aFile.length() + " bytes");			// $NON-NLS-1$ $NON-NLS-2$				
		}
		
		LineNumberReader r = null;
		try{
			long now = System.currentTimeMillis();
			FileReader fr = new FileReader(aFile);
			r = new LineNumberReader(fr);
			String s = null;

			while (true){
				s = r.readLine();
				if (s == null){
					break;
				}
				PublicLink aLink = new PublicLink(this);
				boolean parsed = true;

				LoggingFW.log(LoggingFW.DEBUG, this, "A holder line: " + s);			// $NON-NLS-1$				
				if (s.trim().length() == 0){
					parsed = false;
				}else{
					Tokenizer aToken = new Tokenizer(s, "|");
					if (aToken.countTokens() < 5){
						LoggingFW.log(LoggingFW.WARN, aLink, "Input line for public link has less than 5 tokens. Line = " + s);			// $NON-NLS-1$				
						parsed = false;
					}else{
						if (aToken.countTokens() < 8 || !CommonUtils.isInteger(aToken.getToken(0))){
							// Current versions will have version number as the first token. So if it isn't, parse it as an older link
							parsed = aLink.parseLegacyLine(aToken);
						}else{
							parsed = aLink.parseLine(aToken);
						}
					}
				}

				if (parsed){
					if (aLink.expirationDate > now){
						// No need to throw a link that's still valid
						links.add(aLink);
					}else{
						if (LoggingFW.isDebugEnabled(this)){
							LoggingFW.log(LoggingFW.DEBUG, this, "Link's expiration date is less than the current date. Exp. date: " + CommonUtils.formatDate(aLink.expirationDate) + ", current date: " + CommonUtils.formatDate(now));			// $NON-NLS-1$				
						}
					}
				}
			}

			LoggingFW.log(LoggingFW.DEBUG, this, links.size() + " public links found.");			// $NON-NLS-1$				
			fr.close();
		}catch (IOException exc){
			LoggingFW.log(LoggingFW.ERROR, this, exc.getMessage(), exc);			
		}finally{
			if (r != null){
				try{r.close();}catch(java.io.IOException exc){}
			}
		}
	}

	/**
	 * Removes a link
	 * @param aLinkID
	 */
	public final void removeLink(String aLinkID){
		for (int i = 0; i < links.size(); i++){
			if (((PublicLink)links.get(i)).linkId.equals(aLinkID)){
				links.remove(i);
				return;
			}
		}
	}

	/**
	 * Saves the links file, leaving out expired links
	 * @return boolean always true
	 */
	public final synchronized boolean saveLinks(){
		File aFile = getLinksFile();
		if (aFile.exists()){
			aFile.delete();
		}
		PrintWriter w;
		try{
			long d = System.currentTimeMillis();
			w = new PrintWriter(new BufferedOutputStream(new FileOutputStream(aFile)));
			for (int i = 0; i < links.size(); i++){
				if (((PublicLink)links.get(i)).expirationDate > d){
					w.println(((PublicLink)links.get(i)).toLine());
				}else{
					LoggingFW.log(LoggingFW.INFO, this, "Public link " + ((PublicLink)links.get(i)).linkId + " has expired. Removing it.");
				}
			}
			w.close();
		}catch(FileNotFoundException exc){
			LoggingFW.log(LoggingFW.ERROR, this, exc.getMessage(), exc);
		}
		return true;
	}

	/**
	 * Checks whether the given string has the form of a link id.
	 * @param aLinkID
	 * @return boolean
	 */
	public static boolean isValidLinkId(String aLinkID) {
		if (aLinkID == null || aLinkID.length() < 26) {
			return false;
		}
		
		// Format: <13-digit timestamp>X<encoded remote address><5 random digits>
		String aTimestamp = aLinkID.substring(0, 13);
		String aIPAddress = aLinkID.substring(13 + 1, aLinkID.length() - 5);
		String aRandom = aLinkID.substring(aLinkID.length() - 5, aLinkID.length());

		if (aIPAddress.indexOf('A') > 0){
			aIPAddress = CommonUtils.replace(aIPAddress, "A", ".", true);
			if (!CommonUtils.isValidIpAddress(aIPAddress)){
				return false;
			}
			
		}
		
		if (!CommonUtils.isLong(aTimestamp)){
			// Timestamp part must be numeric
			return false;
		}
		
		if (aRandom.length() != 5){
			return false;
		}

		return true;
	}
}// End of class.
