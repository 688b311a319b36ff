/*
 * Serves the administration configuration pages. handle() reads the "st" request parameter and
 * does one of three things: renders the main settings form, saves one group of settings (ports,
 * SMTP, security, HTTP proxy), or sends a test email. Any other value falls back to the
 * shared-folder overview. Each save branch reads form fields and writes each key into the
 * AppConfig singleton with setConfigValue, falling back to addConfigValue. It then persists with
 * saveConfig and re-renders the form through showMainConfig, with a status text in the
 * "errorMessage" attribute. Some saves also push values into JVM system properties or the proxy
 * settings so they act at once, and the test-email path shares two static fields across instances
 * to throttle sends and replay the last result.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.sradef.config.AppConfig;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.users.FolderHolder;
import com.velronia.wefmanager.users.UserManager;
import com.velronia.wefmanager.util.ConfigReloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;


/**
 * Request handler built on SynaManHandler; the show* helpers fill request attributes and dispatch
 * to a JSP, and every branch of handle() ends in one of them, in sendTestEmail, or in an
 * internal-server-error page.
 */
public class Configuration extends SynaManHandler {

    /**
     * HTML text of the most recent test-email outcome; static, so it is shared by every handler
     * instance and replayed to any caller inside the 10-second window.
     */
    private static String testEmailResult;
    /**
     * Milliseconds since the epoch; the initial 0 makes the first test always pass the 10-second
     * check.
     */
    private static long lastTestEmailTime = 0;	// Last time when the last test email was sent
    
    /**
     * Mirrors the useAdminAsSender flag into a JVM-wide system property: when true it holds the
     * configured adminEmail, otherwise the property is removed, so the choice affects the whole
     * process rather than one mailer. Called from the SMTP save branch after the new values are
     * set.
     */
    public static void configureGlobalSender(){
		if ( AppConfig.getInstance().getBooleanValue("useAdminAsSender") ){
			System.setProperty("global.envelope.sender.for.emails", AppConfig.getInstance().getStringValue("adminEmail"));
		}else{
			System.getProperties().remove("global.envelope.sender.for.emails");
		}
    }

    /**
     * Null input gives null. Example: "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String s){
    	if ( s == null ){
    		return null;
    	}
    	// Each of the five HTML-special characters becomes its entity and every other char is
    	// copied unchanged, so a string with none of them comes back equal to the input. Used for
    	// text placed into the test-email result page.
    	StringBuilder sb = new StringBuilder(s.length());
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		switch (c) {
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&#39;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    /**
     * Everything outside 2..10 counts as exempt, including 0, 1, negatives and 11 upward. Example:
     * 1 gives true, 5 gives false, 11 gives true. The result reaches the JSPs as the string
     * attribute "bn".
     */
    private static boolean isLicenseExempt(int licType){
    	// License types 2 through 10 are not exempt
    	if ( licType>1 && licType<=10){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    /**
     * Fills attributes for ConfigMain.jsp from the current AppConfig and SecurityManager values,
     * then dispatches; each save branch ends here, so the form shows the stored values after a
     * save. Checkbox fields are sent as "checked" or an empty string, numbers as strings.
     */
    private void showMainConfig(int licType) {
    	// Ports default to 0 when unset; +"" turns the int into text for the JSP.
    	request.setAttribute("httpPort",		AppConfig.getInstance().getIntValue("httpPort", 0)+"");
    	request.setAttribute("httpPort2",		AppConfig.getInstance().getIntValue("httpPort2", 0)+"");
    	request.setAttribute("httpPortSSL", 	AppConfig.getInstance().getIntValue("httpPortSSL", 0)+"");
    	// String flags count as on only when the stored text is exactly "true", so a missing key
    	// falls back to the default given here.
    	request.setAttribute("forceHTTPS", 	AppConfig.getInstance().getStringValue("forceHTTPS", "false").equals("true")?"checked":"");
    	request.setAttribute("useUPnP", 		AppConfig.getInstance().getStringValue("useUPnP", "false").equals("true")?"checked":"");
		
    	request.setAttribute("smtpServer", 	AppConfig.getInstance().getStringValue("smtpServer", ""));
		request.setAttribute("useAdminAsSender",	AppConfig.getInstance().getBooleanValue("useAdminAsSender")?"checked":"");
		request.setAttribute("smtpPort", 		AppConfig.getInstance().getIntValue("smtpPort", 25)+"");
		request.setAttribute("smtpUser", 		AppConfig.getInstance().getStringValue("smtpUser", ""));
		request.setAttribute("smtpPassword", 	AppConfig.getInstance().getStringValue("smtpPassword", ""));
		request.setAttribute("smtpSecurity", 	AppConfig.getInstance().getStringValue("smtpSecurity", "None"));
		request.setAttribute("adminEmail", 	AppConfig.getInstance().getStringValue("adminEmail", ""));
		
    	// The checkbox reflects whether the admin account's IP restriction is exactly "localhost";
    	// saveSecurity writes "localhost" or "" to stay in step with this test.
    	request.setAttribute("restrictAdminToLocalhost",
    					com.velronia.sradef.config.SecurityManager.getInstance().getIPRestriction("admin").equals("localhost")?"checked":"");
    	request.setAttribute("disableCsrf",	AppConfig.getInstance().getBooleanValue("disableCsrfPrevention")?"checked":"");
    	request.setAttribute("tfaMandatory",AppConfig.getInstance().getBooleanValue("mandatory2FA")?"checked":"");
    	request.setAttribute("alertInvalidPassword",	AppConfig.getInstance().getStringValue("alertInvalidPassword", "true").equals("true")?"checked":"");
    	request.setAttribute("blockIP",				AppConfig.getInstance().getStringValue("blockIP", "true").equals("true")?"checked":"");
    	request.setAttribute("alertManualPath",		AppConfig.getInstance().getStringValue("alertManualPath", "true").equals("true")?"checked":"");
    	request.setAttribute("alertWriteToReadOnly",	AppConfig.getInstance().getStringValue("alertWriteToReadOnly", "false").equals("true")?"checked":"");
    	request.setAttribute("alertReadFromWriteOnly",AppConfig.getInstance().getStringValue("alertReadFromWriteOnly", "false").equals("true")?"checked":"");
    	request.setAttribute("allowBrowsersToSaveCredentials", AppConfig.getInstance().getBooleanValue("allowBrowsersToSaveCredentials")?"checked":"");

		request.setAttribute("httpProxyHost", AppConfig.getInstance().getStringValue("httpProxyHost", ""));
		request.setAttribute("httpProxyPort", AppConfig.getInstance().getStringValue("httpProxyPort", ""));
		request.setAttribute("httpProxyPortSSL", AppConfig.getInstance().getStringValue("httpProxyPortSSL", ""));
		request.setAttribute("httpProxyHostBypass", AppConfig.getInstance().getStringValue("httpProxyHostBypass", ""));
		request.setAttribute("httpProxyUser", AppConfig.getInstance().getStringValue("httpProxyUser", ""));
		request.setAttribute("httpProxyPassword", AppConfig.getInstance().getStringValue("httpProxyPassword", ""));
		// The proxy tab is shown when a proxy host is configured or the request carries a
		// showProxy parameter with any value.
		if ( AppConfig.getInstance().getStringValue("httpProxyHost", "").length() >0 || request.getParameter("showProxy")!=null){
			request.setAttribute("showProxyTab", "true");
		}
		request.setAttribute("bn", isLicenseExempt(licType)+"");
		
		
    	dispatchToJsp("ConfigMain.jsp");
    }
    
    /**
     * Builds the folder list for Configuration.jsp from every FolderHolder path, reduces Windows
     * paths to their drive root, drops paths lying inside another listed path, and dispatches.
     */
    private void showSharedFolders(int licType){
    	setDeeperPageTitle("SynaMan Administration Console");
    	setBreadcrumbs(new String[][] {
    			{"Home", "#"}
    	});

		List<String> list = new ArrayList<String>();
		List holders = UserManager.getInstance().getFolders();
		for (int i = 0; i < holders.size(); i++) {
		    String folderPath = ((FolderHolder) holders.get(i)).getPath();
	
		    // On Windows, use drive letters as shortcuts
		    if(folderPath.length() > 2 && folderPath.charAt(1) == ':' && folderPath.charAt(2) == '\\')
				folderPath = folderPath.substring(0, 3).toUpperCase();
	
		    // Example: "c:\data\x" has ':' at index 1 and '\' at index 2, so it is stored as
		    // "C:\"; "/mnt/dev" is kept unchanged.
		    list.add(folderPath);
		}

		// Sort the list, the separator lowest, so that a folder's subfolders follow it directly
		list.sort(Comparator.comparing(p -> p.replace(File.separatorChar, '\0')));
		
		// Find out the common drives set. For example, if F: and F:\Proj are already in the list, we must
		// not display F:\Proj. This is so because a user cannot view F:\Proj without having access to F:
		// Similar logic should apply to /mnt and /mnt/dev
		int i = 0;
		// Replacing the separator with '\0' only in the sort key matters for names that continue
		// with chars below the separator: plain order gives "/mnt", "/mnt-x", "/mnt/dev", so
		// "/mnt/dev" would meet "/mnt-x" as prevItem and survive; with the key the order is
		// "/mnt", "/mnt/dev", "/mnt-x" and it is removed.
		String prevItem = "Some invalid path";		// A random string that will not be found in real path
		// The prefix test appends a separator unless prevItem already ends with one, so "/mnt2" is
		// not taken for a child of "/mnt", while a root such as "C:\" is not given a second
		// separator.
		while ( list.size()>i ){
			// The list is sorted, so a path sorts right after the folders it lies in.
			// Example: "/mnt", "/mnt/dev", "/mnt2", "C:\", "C:\" keeps "/mnt", "/mnt2" and one "C:\".
			// Exact duplicates are removed too.
			if ( list.get(i).equals(prevItem) || list.get(i).startsWith(prevItem.endsWith(File.separator) ? prevItem : prevItem + File.separator)){
				// Yep. It matches, remove it
				list.remove(i);
			}else{
				// This is different from previous item. No need to compare this with previous item
				prevItem = list.get(i);
				// Only a kept item advances i; after a removal the next item has shifted into
				// index i, so i stays.
				i++;
			}
		}
		
		// The sentinel never matches, so the first sorted path is always kept and the list is
		// empty only when UserManager reports no folders; the first filesystem root is shown
		// instead.
		if ( list.size()==0 ){
			list.add( File.listRoots()[0].getAbsolutePath());
		}
		request.setAttribute("sharedFolderList", list);
		request.setAttribute("bn", isLicenseExempt(licType)+"");
		
		dispatchToJsp("Configuration.jsp");
    }
    
    /**
     * Sets title, breadcrumbs and tab attributes, then picks a branch by "st"; a missing or
     * unrecognised value shows the shared folders. Returns true on every path that returns.
     */
    @Override
    public boolean handle() {
    	// The parent's return value is ignored.
    	super.handle();

    	this.setDeeperPageTitle("SynaMan Configuration");
    	setBreadcrumbs(new String[][] {
    			{"Home", "app"},
    			{"Configuration", "#"}
    	});

		int licType = LicBean.getInstance().getLicType();
		String tab = request.getParameter("st");
		request.setAttribute("selectedTab", "Configuration");
		request.setAttribute("licType", new Integer(licType));
		// "2faD" is "1" for license types below 3 (0, 1, 2 and negatives) and "0" from 3 up.
		request.setAttribute("2faD",	(licType < 3)?"1":"0");
    	if ( tab != null && tab.equals("main")){
    		showMainConfig(licType);
    	}else if ( tab != null && tab.equals("saveBasic")){
    		
    		String httpPort = request.getParameter("httpPort");
    		String httpPort2 = request.getParameter("httpPort2");
    		String httpPortSSL = request.getParameter("httpPortSSL");
    		// In this branch a checkbox is on when its parameter is present with any value.
    		boolean forceHTTPS = request.getParameter("forceHTTPS")!=null;
    		boolean useUPnP = request.getParameter("useUPnP")!=null;
    	
			// -----------------------------------------------
    		// Error checking
    		if ( CommonUtils.isValidInteger(httpPort) == false || CommonUtils.isValidInteger(httpPort2) == false || CommonUtils.isValidInteger(httpPortSSL) == false ){
    			// Any of the three port fields failing isValidInteger stops the branch before
    			// anything is saved, re-rendering the form with this message.
    			request.setAttribute("errorMessage", "HTTP Port, Secondary HTTP and SSL port must be a valid integer less than 60000");
    			showMainConfig(licType);
    			return true;
    		}
	    	
    		// -----------------------------------------------
    		boolean needRestart = false;	// Does app need restart because port has changed?
    		// Compared before the new values are written, since afterwards stored and submitted
    		// ports would match and needRestart would stay false. Example: stored httpPort 80,
    		// submitted "8080", so the restart notice is shown.
    		if ( 	AppConfig.getInstance().getLongValue("httpPort") 	!= Integer.parseInt(httpPort) ||
    				AppConfig.getInstance().getLongValue("httpPort2") 	!= Integer.parseInt(httpPort2) ||
    				AppConfig.getInstance().getLongValue("httpPortSSL") != Integer.parseInt(httpPortSSL)){
    			needRestart = true;
    		}

			try {	
				// Ports are stored as the submitted text; the running server keeps its old ports
				// until a restart, as the message below states.
				if ( AppConfig.getInstance().setConfigValue("httpPort", httpPort) == false ) AppConfig.getInstance().addConfigValue("httpPort", httpPort, AppConfig.TYPE_INT);
				if ( AppConfig.getInstance().setConfigValue("httpPort2", httpPort2) == false ) AppConfig.getInstance().addConfigValue("httpPort2", httpPort2, AppConfig.TYPE_INT);
				if ( AppConfig.getInstance().setConfigValue("httpPortSSL", httpPortSSL) == false ) AppConfig.getInstance().addConfigValue("httpPortSSL", httpPortSSL, AppConfig.TYPE_INT);
				// When setConfigValue returns false the key is added instead. This class uses type
				// 4 for every boolean flag, 1 for text values and 2 for the HTTP, SMTP and proxy ports.
				if ( AppConfig.getInstance().setConfigValue("forceHTTPS", forceHTTPS+"") == false ){
					AppConfig.getInstance().addConfigValue("forceHTTPS", forceHTTPS+"", AppConfig.TYPE_BOOLEAN);
				}
				if ( AppConfig.getInstance().setConfigValue("useUPnP", useUPnP+"") == false ){
					AppConfig.getInstance().addConfigValue("useUPnP", useUPnP+"", AppConfig.TYPE_BOOLEAN);
				}

				
				AppConfig.getInstance().saveConfig();
				// Runs after saveConfig and only in this branch; the other save branches apply
				// their changes directly instead.
				new ConfigReloader().reload();
				
				// The status text travels in the errorMessage attribute for success as well as
				// failure.
				if ( needRestart ){
					this.request.setAttribute("errorMessage", "Values have been saved. However, these values won't have any affect " +
							"until SynaMan is restarted.");
				}else{
					this.request.setAttribute("errorMessage", "Values have been saved successfully");	
				}

				// Send back to main page
				showMainConfig(licType);
			} catch (InvalidInputException e) {
				// An InvalidInputException from any set, add or save call is logged with its stack
				// trace and replaces the form with an internal-server-error page; keys set before
				// the failure are not rolled back here.
				LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
				displayInternalServerError();
			}
			
    	}else if ( tab != null && tab.equals("saveSmtp")){
    		
    		// ------------------------------------
    		// Save SMTP
    		String adminEmail = request.getParameter("adminEmail");
    		String smtpServer = request.getParameter("smtpServer");
    		String smtpPort = request.getParameter("smtpPort");
    		String smtpUser = request.getParameter("smtpUser");
    		String smtpPassword = request.getParameter("smtpPassword");
    		String smtpSecurity = request.getParameter("smtpSecurity");
    		boolean useAdminAsSender = request.getParameter("useAdminAsSender")!=null;
    		// A missing smtpSecurity becomes "None", the same default showMainConfig uses; unlike
    		// the port branch, the SMTP fields, smtpPort included, are stored without validation.
    		if ( smtpSecurity == null ){
    			smtpSecurity = "None";
    		}
    		
			try {	
				if ( AppConfig.getInstance().setConfigValue("adminEmail", adminEmail) == false ){
					AppConfig.getInstance().addConfigValue("adminEmail", adminEmail, AppConfig.TYPE_STRING);
				}
				
				if ( AppConfig.getInstance().setConfigValue("useAdminAsSender", useAdminAsSender+"") == false ){
					AppConfig.getInstance().addConfigValue("useAdminAsSender", useAdminAsSender+"", AppConfig.TYPE_BOOLEAN);
				}
				
				
				if ( AppConfig.getInstance().setConfigValue("smtpServer", smtpServer) == false ) AppConfig.getInstance().addConfigValue("smtpServer", smtpServer, AppConfig.TYPE_STRING);
				if ( AppConfig.getInstance().setConfigValue("smtpPort", smtpPort) == false ) AppConfig.getInstance().addConfigValue("smtpPort", smtpPort, AppConfig.TYPE_INT);
				if ( AppConfig.getInstance().setConfigValue("smtpUser", smtpUser) == false ) AppConfig.getInstance().addConfigValue("smtpUser", smtpUser, AppConfig.TYPE_STRING);
				if ( AppConfig.getInstance().setConfigValue("smtpPassword", smtpPassword) == false ) AppConfig.getInstance().addConfigValue("smtpPassword", smtpPassword, AppConfig.TYPE_STRING);
				if ( AppConfig.getInstance().setConfigValue("smtpSecurity", smtpSecurity) == false ) AppConfig.getInstance().addConfigValue("smtpSecurity", smtpSecurity, AppConfig.TYPE_STRING);
				// Placed after the updates above so it reads this request's adminEmail and
				// useAdminAsSender; the system property is already changed if saveConfig then
				// fails.
				configureGlobalSender();
				
				AppConfig.getInstance().saveConfig();
				this.request.setAttribute("errorMessage", "Values have been saved successfully");
				// ------------------------------------
				showMainConfig(licType);
			} catch (InvalidInputException e) {
				LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
				displayInternalServerError();
			}
    	}else if ( tab != null && tab.equals("saveSecurity")){

    		// A null or blank password leaves the admin password unchanged; a non-blank one is
    		// passed as typed, untrimmed.
    		String adminPassword = request.getParameter("adminPassword");
    		// These security checkboxes count only when their value is exactly "true", unlike
    		// disableCsrf below, which is on whenever present.
    		boolean restrictAdminToLocalhost = request.getParameter("restrictAdminToLocalhost")!=null &&
    									request.getParameter("restrictAdminToLocalhost").equals("true");
    		boolean alertInvalidPassword = request.getParameter("alertInvalidPassword")!=null &&
    									request.getParameter("alertInvalidPassword").equals("true");
    		boolean blockIP = request.getParameter("blockIP")!=null &&
    									request.getParameter("blockIP").equals("true");
    		boolean alertManualPath= request.getParameter("alertManualPath")!=null &&
    									request.getParameter("alertManualPath").equals("true");
    		boolean alertWriteToReadOnly= request.getParameter("alertWriteToReadOnly")!=null &&
    									request.getParameter("alertWriteToReadOnly").equals("true");
    		boolean alertReadFromWriteOnly= request.getParameter("alertReadFromWriteOnly")!=null &&
    									request.getParameter("alertReadFromWriteOnly").equals("true");
    		boolean allowBrowsersToSaveCredentials= request.getParameter("allowBrowsersToSaveCredentials")!=null &&
    									request.getParameter("allowBrowsersToSaveCredentials").equals("true");
    		boolean disableCsrfPrevention= request.getParameter("disableCsrf")!=null ;
    		boolean mandatory2FA= request.getParameter("tfaMandatory")!=null && request.getParameter("tfaMandatory").equals("true");

    		// ---------- Save settings in the security manager, only if something has changed
    		boolean saveRequired = false;
    		if ( adminPassword != null && adminPassword.trim().length()>0){
    			// User changed the password. Save it
    			com.velronia.sradef.config.SecurityManager.getInstance().alterPwd("admin", adminPassword, "");
    			saveRequired = true;
    		}
    		// The restriction is rewritten only when the stored state differs from the checkbox:
    		// "localhost" when ticked, "" when cleared.
    		if ( com.velronia.sradef.config.SecurityManager.getInstance().getIPRestriction("admin").equals("localhost")
    				!= restrictAdminToLocalhost ){
        			com.velronia.sradef.config.SecurityManager.getInstance().alterIPRestriction("admin",restrictAdminToLocalhost?"localhost":"");
    			saveRequired = true;
    		}
    		
    		
    		// Need to update the security manager to save this change
    		if ( saveRequired ){
    			// SecurityManager is persisted separately from AppConfig, and only when the
    			// password or restriction changed.
    			com.velronia.sradef.config.SecurityManager.getInstance().saveConfig();
    		}
    		
        	// ---------- Save settings in application config
    			
			try {	
				if ( AppConfig.getInstance().setConfigValue("alertInvalidPassword", alertInvalidPassword+"")==false ){
					AppConfig.getInstance().addConfigValue("alertInvalidPassword", alertInvalidPassword+"", AppConfig.TYPE_BOOLEAN);
				}
				if ( AppConfig.getInstance().setConfigValue("blockIP", blockIP+"")==false ){
					AppConfig.getInstance().addConfigValue("blockIP", blockIP+"", AppConfig.TYPE_BOOLEAN);
				}
				if ( AppConfig.getInstance().setConfigValue("alertManualPath", alertManualPath+"")==false ){
					AppConfig.getInstance().addConfigValue("alertManualPath", alertManualPath+"", AppConfig.TYPE_BOOLEAN);
				}
				if ( AppConfig.getInstance().setConfigValue("alertWriteToReadOnly", alertWriteToReadOnly+"")==false ){
					AppConfig.getInstance().addConfigValue("alertWriteToReadOnly", alertWriteToReadOnly+"", AppConfig.TYPE_BOOLEAN);
				}
				if ( AppConfig.getInstance().setConfigValue("alertReadFromWriteOnly", alertReadFromWriteOnly+"")==false ){
					AppConfig.getInstance().addConfigValue("alertReadFromWriteOnly", alertReadFromWriteOnly+"", AppConfig.TYPE_BOOLEAN);
				}
				if ( AppConfig.getInstance().setConfigValue("allowBrowsersToSaveCredentials", allowBrowsersToSaveCredentials+"")==false ){
					AppConfig.getInstance().addConfigValue("allowBrowsersToSaveCredentials", allowBrowsersToSaveCredentials+"", AppConfig.TYPE_BOOLEAN);
				}
				if ( AppConfig.getInstance().setConfigValue("disableCsrfPrevention", disableCsrfPrevention+"")==false ){
					AppConfig.getInstance().addConfigValue("disableCsrfPrevention", disableCsrfPrevention+"", AppConfig.TYPE_BOOLEAN);
				}
				if ( AppConfig.getInstance().setConfigValue("mandatory2FA", mandatory2FA+"")==false ){
					AppConfig.getInstance().addConfigValue("mandatory2FA", mandatory2FA+"", AppConfig.TYPE_BOOLEAN);
				}
				
				// Applies the settings to the running JVM at once. Example: disableCsrf ticked
				// gives enable.CSRF.prevention "false"; allowBrowsersToSaveCredentials false gives
				// set.login.autocomplete "off", true gives "".
				System.setProperty("enable.CSRF.prevention", !disableCsrfPrevention+"");
				System.setProperty("set.login.autocomplete", 
								AppConfig.getInstance().getBooleanValue("allowBrowsersToSaveCredentials")?"":"off");
				
				// Both properties are set before this save, so a failed save still leaves them
				// changed for the running process.
				AppConfig.getInstance().saveConfig();
				this.request.setAttribute("errorMessage", "Values have been saved successfully");
				// ------------------------------------
				showMainConfig(licType);
			} catch (InvalidInputException e) {
				LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
				displayInternalServerError();
			}
    	}else if ( tab != null && tab.equals("saveHttpProxy")){
    		String httpProxyHost= request.getParameter("httpProxyHost");
    		String httpProxyPort = request.getParameter("httpProxyPort");
    		String httpProxyUser = request.getParameter("httpProxyUser");
    		String httpProxyPassword = request.getParameter("httpProxyPassword");
    		
    		// -----------------------------------------
    		// Error checking
    		if ( httpProxyHost == null ){
    			httpProxyHost = "";
    		}
    		// A missing or non-integer port is stored as "0", and a missing host, user or password
    		// as "", so every key gets a non-null value.
    		if (  httpProxyPort==null || CommonUtils.isValidInteger(httpProxyPort)==false){
    			httpProxyPort= "0";
    		}
    		if ( httpProxyUser == null ){
    			httpProxyUser = "";
    		}
    		if ( httpProxyPassword == null ){
    			httpProxyPassword = "";
    		}
  
			try {	
				if ( AppConfig.getInstance().setConfigValue("httpProxyHost", httpProxyHost) == false ){
					AppConfig.getInstance().addConfigValue("httpProxyHost", httpProxyHost, AppConfig.TYPE_STRING);
				}
				if ( AppConfig.getInstance().setConfigValue("httpProxyPort", httpProxyPort) == false ){
					AppConfig.getInstance().addConfigValue("httpProxyPort", httpProxyPort, AppConfig.TYPE_INT);
				}
				if ( AppConfig.getInstance().setConfigValue("httpProxyUser", httpProxyUser) == false ){
					AppConfig.getInstance().addConfigValue("httpProxyUser", httpProxyUser, AppConfig.TYPE_STRING);
				}
				if ( AppConfig.getInstance().setConfigValue("httpProxyPassword", httpProxyPassword) == false ){
					AppConfig.getInstance().addConfigValue("httpProxyPassword", httpProxyPassword, AppConfig.TYPE_STRING);
				}
				
				// Applied only with a non-empty host and a port above 0; otherwise setProxy is not
				// called in this request, so clearing the host or port changes only the stored
				// values.
				if ( AppConfig.getInstance().getStringValue("httpProxyHost", "").length()>0 &&
							AppConfig.getInstance().getIntValue("httpProxyPort", 0) > 0 ){
					GeneralUtil.setProxy(AppConfig.getInstance().getStringValue("httpProxyHost"),
							AppConfig.getInstance().getIntValue("httpProxyPort", 0), -1, 
							"",
							AppConfig.getInstance().getStringValue("httpProxyUser", ""),
							AppConfig.getInstance().getStringValue("httpProxyPassword", ""));
				}
				AppConfig.getInstance().saveConfig();
				this.request.setAttribute("errorMessage", "Values have been saved successfully");
				// ------------------------------------
				showMainConfig(licType);
			} catch (InvalidInputException e) {
				LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
				displayInternalServerError();
			}
    	}else if ( tab != null && tab.equals("testsmtp")){
    		// No save step here; the branch only sends or replays a test email.
    		sendTestEmail();
    	}else{
    		// Also reached when st is missing.
    		showSharedFolders(licType);
    	}

    	return true;
    }
    
    /**
     * Allows one real send per 10 seconds using the static fields; inside that window the previous
     * result text is shown again without sending. Both outcomes go to TipPage.jsp as pageContents.
     */
    private synchronized void sendTestEmail(){
    	// If the last test email was sent in under 10 seconds ago, don't send any new emails
    	if ( System.currentTimeMillis() - lastTestEmailTime < 10000){
			request.setAttribute("pageContents", testEmailResult);
			dispatchToJsp("TipPage.jsp");
    		return;
    	}
    	// The timestamp is taken before sending, so a slow or failing send still counts toward the
    	// window.
    	lastTestEmailTime = System.currentTimeMillis();
    	
    	LoggingFW.log(LoggingFW.DEBUG, "Mailer", "Sending test email. Request received from "+request.getRemoteAddr());
    			
    	// The sender name comes from adminEmailSender with "SynaMan" as default; the recipient is
    	// the stored adminEmail.
    	Mailer mailer = getMailer(AppConfig.getInstance().getStringValue("adminEmailSender", "SynaMan"));
        
		String adminEmail = AppConfig.getInstance().getStringValue("adminEmail");
		try{
	    	LoggingFW.log(LoggingFW.INFO, this, "Sending a test email to admin ("+adminEmail+")");
	    	// Arguments are recipient, two empty strings, subject and body; the body names the
	    	// requesting remote address.
	    	mailer.sendMail(
						adminEmail,
						"",
						"",
						"Test email from SynaMan server",
						"This is a test email sent from SynaMan server. Request received from "+request.getRemoteAddr());
	    	
	    	// adminEmail is escaped because the result is shown as HTML next to the literal <b>
	    	// markup.
	    	testEmailResult = "Test email sent successfully sent to <b>"+escapeHtml(adminEmail)+"</b>";
			request.setAttribute("pageContents", testEmailResult);
			dispatchToJsp("TipPage.jsp");
			return;
		} catch( Exception eee ){
	    	LoggingFW.log(LoggingFW.ERROR, this, "Unable to send email. Error: "+eee.getMessage());
	    	// Any exception from the send ends here; its message is escaped too, and this stored
	    	// text is what replays within the next 10 seconds show.
	    	testEmailResult = "Unable to send a test email to "+escapeHtml(adminEmail)+". Error: "+escapeHtml(eee.getMessage());
			request.setAttribute("pageContents", testEmailResult);
			dispatchToJsp("TipPage.jsp");
			return;
		}    
    }
    
}
