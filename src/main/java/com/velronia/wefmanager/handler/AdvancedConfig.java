/*
 * Serves the advanced configuration screen: handle reads the "st" request parameter and picks one
 * branch, which saves SMTP and delegation settings, saves Active Directory settings, lists naming
 * contexts from the directory host, or lists, adds or removes plex-flagged users; any other value
 * shows the main page. Both save branches write into the shared AppConfig singleton with a
 * set-then-add pattern, call saveConfig, then re-render through showMainPage, which reads the same
 * keys back into request attributes for AdvancedConfig.jsp. Status text for the JSP travels in the
 * single errorMessage attribute, so a later message in a branch replaces an earlier one unless it
 * is guarded.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.ldap.LdapClient;
import com.velronia.commons.ldap.LdapFactory;
import com.velronia.commons.net.mail.MailAuthDelegator;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.StringUtil;
import com.velronia.sradef.config.AppConfig;
import com.velronia.wefmanager.bean.Brander;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.server2.ServerController;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for the advanced configuration screen, where a user can fine-tune 
 * system specific parameters that are not typically changed.
 */
public class AdvancedConfig extends SynaManHandler {

	/**
	 * Fills request attributes from AppConfig and then dispatches to AdvancedConfig.jsp; every
	 * save branch ends here, so the page always shows the stored values rather than the submitted
	 * form values.
	 */
	private void showMainPage() {
		
		this.request.setAttribute("selectedTab", "Configuration");
		this.request.setAttribute("brandingFolder", Brander.getInstance().getBrandingFolder().getAbsolutePath());
		
		// Showing values 
		this.request.setAttribute("publicIPForUrl", AppConfig.getInstance().getStringValue("publicIPForUrl", ""));
		this.request.setAttribute("privateIPForUrl", AppConfig.getInstance().getStringValue("privateIPForUrl", ""));
		this.request.setAttribute("inboundSmtpBindingIP", AppConfig.getInstance().getStringValue("inboundSmtpBindingIP", ""));
		this.request.setAttribute("inboundSmtpPort", AppConfig.getInstance().getStringValue("inboundSmtpPort", ""));
		this.request.setAttribute("inboundSmtpPort2", AppConfig.getInstance().getStringValue("inboundSmtpPort2", ""));
		this.request.setAttribute("inboundSmtpPortSSL", AppConfig.getInstance().getStringValue("inboundSmtpPortSSL", ""));
		
		// HTTP IP Binding
		final String httpIP = AppConfig.getInstance().getStringValue("httpIP");
		// The raw binding IP is read without a default and passed through formatBindingIP before
		// display.
		this.request.setAttribute("httpIP", com.velronia.commons.ant.CommonUtils.formatBindingIP(httpIP));
		
		// SMTP IP Binding
		final String smtpBindingIP = AppConfig.getInstance().getStringValue("inboundSmtpBindingIP");
		// This replaces the inboundSmtpBindingIP attribute set a few lines earlier, so the JSP
		// receives the formatted value rather than the raw one.
		this.request.setAttribute("inboundSmtpBindingIP", com.velronia.commons.ant.CommonUtils.formatBindingIP(smtpBindingIP));
		
		this.request.setAttribute("obSmtpHost", AppConfig.getInstance().getStringValue("smtpServer", ""));
		this.request.setAttribute("expDate4SmtpLink", AppConfig.getInstance().getStringValue("expDate4SmtpLink" ,"7"));
		this.request.setAttribute("minEmailSizeForSmtp", AppConfig.getInstance().getStringValue("minEmailSizeForSmtp", "5mb"));
		// Checkbox attributes carry either a ready-made checked attribute or an empty string; the
		// stored text is compared case-insensitively to "true", and the default "true" makes a
		// missing key render as checked.
		this.request.setAttribute("useSSLForPublicLinks", AppConfig.getInstance().getStringValue("useSSLForPublicLinks", "true").equalsIgnoreCase("true") ? " checked=\"checked\"" : "");
		this.request.setAttribute("enablePublicLinks", AppConfig.getInstance().getStringValue("enablePublicLinks", "true").equalsIgnoreCase("true") ? " checked=\"checked\"" : "");
		this.request.setAttribute("allowBrowserSwitching", AppConfig.getInstance().getStringValue("allowBrowserSwitching", "true").equalsIgnoreCase("true") ? " checked=\"checked\"" : "");
		this.request.setAttribute("enableNotes", AppConfig.getInstance().getStringValue("enableNotes", "true").equalsIgnoreCase("true") ? " checked=\"checked\"" : "");
		this.request.setAttribute("allowSubDirs4PublicFolders", AppConfig.getInstance().getStringValue("allowSubDirs4PublicFolders", "true").equalsIgnoreCase("true") ? " checked=\"checked\"" : "");
		// These two use getBooleanValue with no default, unlike the string-compared checkboxes
		// above.
		this.request.setAttribute("useSTARTTLS4EmbeddedSmtp", AppConfig.getInstance().getBooleanValue("useSTARTTLS4EmbeddedSmtp") ? " checked=\"checked\"" : "");
		this.request.setAttribute("addHtmlLinkAsMimeAttachment", AppConfig.getInstance().getBooleanValue("addHtmlLinkAsMimeAttachment") ? " checked=\"checked\"" : "");
		// The config key read here is overwriteExistingFileWhenUploading, while the request
		// attribute name ends in Files.
		this.request.setAttribute("overwriteExistingFilesWhenUploading", AppConfig.getInstance().getStringValue("overwriteExistingFileWhenUploading", "false").equalsIgnoreCase("true") ? " checked=\"checked\"" : "");
		// Inverted: the box is checked when disableDragDropUpload is "false" or missing, and
		// unchecked only when it reads "true".
		this.request.setAttribute("enableDnd4Uploads", AppConfig.getInstance().getStringValue("disableDragDropUpload", "false").equalsIgnoreCase("false") ? " checked=\"checked\"" : "");
		// Integer settings are turned into strings by concatenation, so a missing key shows as
		// "0".
		this.request.setAttribute("authDelegateEncType", "" + AppConfig.getInstance().getIntValue("authDelegateEncType", 0));
		this.request.setAttribute("authDelegateHost", AppConfig.getInstance().getStringValue("authDelegateHost", ""));
		this.request.setAttribute("authDelegatePort", "" + AppConfig.getInstance().getIntValue("authDelegatePort", 0));
		this.request.setAttribute("xeamsIP", AppConfig.getInstance().getStringValue("XeamsIP", ""));
		
		// Active Directory 
		this.request.setAttribute("adBaseDN", AppConfig.getInstance().getStringValue("adBaseDN", ""));
		this.request.setAttribute("adHost", AppConfig.getInstance().getStringValue("adHost", ""));
		this.request.setAttribute("adDomain", AppConfig.getInstance().getStringValue("adDomain", ""));
		this.request.setAttribute("userRoot", AppConfig.getInstance().getStringValue("userHomeRoot", ""));
		this.request.setAttribute("adMemberOf", AppConfig.getInstance().getStringValue("adMemberOf", ""));
		// Unlike the checkboxes above, this one defaults to "false", so a missing adEnabled key
		// renders unchecked.
		this.request.setAttribute("enabledAD", AppConfig.getInstance().getStringValue("adEnabled", "false").equalsIgnoreCase("true") ? " checked=\"checked\"" : "");

		// The selected attribute keeps a leading and trailing space around the checked attribute;
		// the unchecked case is a single space.
		if (AppConfig.getInstance().getBooleanValue("autoUpdateTemplate4TB")) {
			this.request.setAttribute("autoUpdateTemplate", " checked=\"checked\" "); 
		} else {
			this.request.setAttribute("autoUpdateTemplate", " "); 
		}
		
		// The template URL field is made read-only in the JSP unless the license is enterprise or
		// higher.
		if (LicBean.getInstance().isEntOrHigher()) { 
			this.request.setAttribute("templateUrlState", ""); 
		} else {
			this.request.setAttribute("templateUrlState", "readonly=\"readonly\""); 
		}
		
		// Because && binds tighter than ||, direct delivery is checked when useSmartHost is stored
		// and false, or when smtpServer is blank; with useSmartHost unset and a non-blank
		// smtpServer the smart-host box is checked instead.
		if (!AppConfig.getInstance().getStringValue("useSmartHost" ,"").equals("") && !AppConfig.getInstance().getBooleanValue("useSmartHost") || AppConfig.getInstance().getStringValue("smtpServer").trim().length() <= 0) {
			this.request.setAttribute("directCheck", " checked=\"checked\" "); 
			this.request.setAttribute("smartHostCheck", ""); 
		} else {
			this.request.setAttribute("smartHostCheck", " checked=\"checked\" "); 
			this.request.setAttribute("directCheck", ""); 
		}
		
		// The open-relay checkbox mirrors the inboundSmtpIsOpenRelay boolean written by the
		// saveSmtp branch.
		if (AppConfig.getInstance().getBooleanValue("inboundSmtpIsOpenRelay")) {
			this.request.setAttribute("openRelayCheck", " checked=\"checked\" "); 
		} else {
			this.request.setAttribute("openRelayCheck", ""); 
		}
		
		this.request.setAttribute("hideExplorer", "true");
		dispatchToJsp("AdvancedConfig.jsp");
	}
	
	/**
	 * Only adHost is checked for emptiness before the lookup; adDomain is not examined here.
	 */
	private void fetchBaseDn () {

		if (AppConfig.getInstance().getStringValue("adHost", "").equals("")) {
			this.request.setAttribute("pageContents", "<h1>Error</h1>Active directory host and domain must be save before attempting to fetch BaseDN");
			dispatchToJsp("TipPage.jsp");
		} else {
			
			// Getting possible values for BaseDN 
			final String host = AppConfig.getInstance().getStringValue("adHost");
			// The naming contexts are requested from an LDAP client created for the ltExchange
			// type.
			final LdapClient ldap = LdapFactory.getInstance().createProvider (LdapFactory.LdapType.ltExchange);
			try {
				// Each returned name becomes one list item in an HTML fragment that TipPage.jsp
				// renders from the pageContents attribute.
				final List<String> nameList = ldap.getNamingContexts (host);
				// An empty result gives a "No data found" page rather than an empty list.
				if (nameList.size() == 0) {
					this.request.setAttribute("pageContents", "<h1>No data found</h1>Server did not return any value for BaseDN.");
				} else {
					final StringBuffer sb = new StringBuffer();
					sb.append("<h1>Available names</h1>");
					
					sb.append("<ul>");
					for (int loop = 0; loop < nameList.size(); loop++) {
						sb.append("<li>").append(nameList.get(loop)).append("</li>");
					}
					sb.append("</ul>");
					this.request.setAttribute("pageContents", sb.toString());
				}
			} catch (final VelroniaException se) {
				// On a VelroniaException the detail goes only to the log; the page shows a generic
				// message, and both outcomes reach the dispatch below.
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to fetch baseDN: " +  se.getMessage());
				this.request.setAttribute("pageContents", "<h1>Error</h1>Unable to fetch baseDN. Refer to log file for details.");
			}
			dispatchToJsp("TipPage.jsp");
		}
	}	
	
		
	/**
	 * Always returns true, whichever branch runs, including the early return on a looping email
	 * configuration.
	 */
	@Override
	public boolean handle() {
		
		// The base handler runs first; then title and breadcrumbs are set for every branch.
		super.handle();
		setDeeperPageTitle("Advanced Configuration");
		setBreadcrumbs(new String[][] {
			{"Home", "app"}, 
			{"Configuration", "app?operation=config&st=main"}, 
			{"Advanced Configuration", "#"}
		});

		// Each else-if re-reads "st" into state, so the chain compares the same parameter against
		// each branch name in turn.
		String state;
		// These flags stay false unless the saveSmtp branch finds the matching checkbox parameter.
		boolean addHtmlLinkAsMimeAttachment = false;
		boolean useSTARTTLS4EmbeddedSmtp = false;
		boolean openRelay = false;
		
		if ((state = this.request.getParameter("st")) != null && state.equals("saveSmtp")) {

			final String inboundSmtpBindingIP = this.request.getParameter("inboundSmtpBindingIP");
			final String inboundSmtpPort =  this.request.getParameter("inboundSmtpPort");
			final String inboundSmtpPort2 =  this.request.getParameter("inboundSmtpPort2");
			final String inboundSmtpPortSSL =  this.request.getParameter("inboundSmtpPortSSL");
			final String useSmartHost = this.request.getParameter("useSmartHost");
			final String minEmailSizeForSmtp = this.request.getParameter("minEmailSizeForSmtp");

			// Browsers omit unchecked checkboxes from a form post, so the mere presence of a
			// parameter means checked.
			openRelay = this.request.getParameter("openRelay") != null;
			useSTARTTLS4EmbeddedSmtp = this.request.getParameter("useSTARTTLS4EmbeddedSmtp") != null;
			addHtmlLinkAsMimeAttachment = this.request.getParameter("addHtmlLinkAsMimeAttachment") != null;
			final String authDelegateEncType = this.request.getParameter("authDelegateEncType");
			final String authDelegateHost = this.request.getParameter("authDelegateHost");
			final String authDelegatePort = this.request.getParameter("authDelegatePort");
			final String xeamsIP = this.request.getParameter("xeamsIP");

			// Expiration days for download links; falls back to 7 when the value is not a number
			int expDate4SmtpLink = -1;
			// Integer.parseInt throws NumberFormatException for null as well as for text, so a
			// missing or non-numeric value such as "abc" becomes 7 with a warning in the log.
			try {
				
				expDate4SmtpLink = Integer.parseInt(this.request.getParameter("expDate4SmtpLink"));
			} catch (final NumberFormatException nfe) {
				
				expDate4SmtpLink = 7;
				LoggingFW.log (LoggingFW.WARN, this, "Invalid value specified for Expiration days. Will set to " + expDate4SmtpLink + " days.");
			}
			
			
			// "All Unassigned" is stored as an empty binding IP
			final String newInboundSmtpBindingIP = inboundSmtpBindingIP.equals("All Unassigned") ? "" : inboundSmtpBindingIP;
			
			// Parse the inbound SMTP port; an invalid value disables the server
			int intSmtpPort = 0;
			// A missing or non-numeric port becomes 0, and the explanatory message goes to
			// errorMessage, which a later message may replace.
			try {
				intSmtpPort = Integer.parseInt(inboundSmtpPort);
			} catch (final NumberFormatException nfe) {
				
				intSmtpPort = 0;
				this.request.setAttribute("errorMessage", "TCP/IP port number must be a valid integer. It is set to 0, which will disable the server.");
			}

			// Check for email loops 
			if (useSmartHost.equals ("true")) {
				
				// We only consider outbound SMTP server being the same machine, 
				// which is the most obvious loopback case. 
				boolean valueReturned = true;
				// Setting the system property dont.check.smtp.looping to "true" skips the loop
				// check entirely.
				if (System.getProperty("dont.check.smtp.looping", "false").equalsIgnoreCase("true")) {
					valueReturned = true;
				} else {
					
					// The saved outbound server and port are compared against the newly submitted
					// inbound port, not the stored one.
					final int smtPort = AppConfig.getInstance().getIntValue("smtpPort", 0);
					final String smtpServer = AppConfig.getInstance().getStringValue("smtpServer", "");
					// Example: smtpServer "localhost", smtpPort 25 and a submitted inbound port of
					// 25 mark the configuration as looping; a port of 2525 would pass.
					if (smtpServer.equalsIgnoreCase("localhost") || com.velronia.commons.ant.CommonUtils.isLocalAddress(smtpServer)) {
						if (smtPort == intSmtpPort) {
							LoggingFW.log (LoggingFW.WARN, this, "Out-bound email server is set to " + smtpServer + ", which can create an infinite loop.");
							valueReturned = false;
						}
					}
				}
				
				// This exits before anything is written, so a rejected form leaves every stored
				// value unchanged.
				if (!valueReturned) {
					this.request.setAttribute("errorMessage", "This email configuration can create an infinite loop. Cannot save.");
					showMainPage();
					return true;
				}
			}

			// A non-numeric delegation port is stored as "0" and reported through errorMessage.
			String finalAuthDelegatePort = authDelegatePort;
			if (!StringUtil.isNumeric (authDelegatePort)){
				finalAuthDelegatePort = "0";
				this.request.setAttribute("errorMessage", "Authentication delegation port must be a valid numeric value");
			}

			// The current inbound ports, used to detect a port change
			final String oldValue = AppConfig.getInstance().getIntValue("inboundSmtpPort", 0) + "," +
								 AppConfig.getInstance().getIntValue("inboundSmtpPort2", 0) + "," +
								 AppConfig.getInstance().getIntValue("inboundSmtpPortSSL", 0);

			// Now save it finally 
			try {
				
				// When setConfigValue returns false the key is added instead, with an explicit
				// type; every save below repeats this pattern.
				if (AppConfig.getInstance().setConfigValue("authDelegateEncType", authDelegateEncType) == false) {
					AppConfig.getInstance().addConfigValue(	"authDelegateEncType", authDelegateEncType, AppConfig.TYPE_INT);
				}
				if (AppConfig.getInstance().setConfigValue("authDelegateHost", authDelegateHost) == false) {
					AppConfig.getInstance().addConfigValue(	"authDelegateHost", authDelegateHost, AppConfig.TYPE_STRING);
				}
				if (AppConfig.getInstance().setConfigValue("authDelegatePort", finalAuthDelegatePort) == false) {
					AppConfig.getInstance().addConfigValue(	"authDelegatePort", finalAuthDelegatePort, AppConfig.TYPE_INT);
				}
				
				// Apply the authentication delegation settings
				MailAuthDelegator.getInstance().configure(authDelegateHost, Integer.parseInt(finalAuthDelegatePort), Integer.parseInt(authDelegateEncType));
				
				// The binding IP is stored after the "All Unassigned" mapping, so that choice is
				// saved as an empty string.
				if (AppConfig.getInstance().setConfigValue("inboundSmtpBindingIP", newInboundSmtpBindingIP) == false) {
					AppConfig.getInstance().addConfigValue(	"inboundSmtpBindingIP", newInboundSmtpBindingIP, AppConfig.TYPE_STRING);
				}
				// The parsed port is stored, so invalid input is saved as "0"; the second and SSL
				// ports below are stored as submitted.
				if (AppConfig.getInstance().setConfigValue("inboundSmtpPort", String.valueOf(intSmtpPort)) == false) {
					AppConfig.getInstance().addConfigValue(	"inboundSmtpPort", String.valueOf(intSmtpPort), AppConfig.TYPE_INT);
				}
				if (AppConfig.getInstance().setConfigValue("inboundSmtpPort2", inboundSmtpPort2) == false) {
					AppConfig.getInstance().addConfigValue(	"inboundSmtpPort2", inboundSmtpPort2, AppConfig.TYPE_INT);
				}
				if (AppConfig.getInstance().setConfigValue("inboundSmtpPortSSL", inboundSmtpPortSSL) == false) {
					AppConfig.getInstance().addConfigValue(	"inboundSmtpPortSSL", inboundSmtpPortSSL, AppConfig.TYPE_INT);
				}
				if (AppConfig.getInstance().setConfigValue("useSmartHost", useSmartHost) == false) {
					AppConfig.getInstance().addConfigValue(	"useSmartHost", useSmartHost, AppConfig.TYPE_BOOLEAN);
				}
				if (AppConfig.getInstance().setConfigValue("addHtmlLinkAsMimeAttachment", String.valueOf(addHtmlLinkAsMimeAttachment)) == false) {
					AppConfig.getInstance().addConfigValue(	"addHtmlLinkAsMimeAttachment", String.valueOf(addHtmlLinkAsMimeAttachment), AppConfig.TYPE_BOOLEAN);
				}
				if (AppConfig.getInstance().setConfigValue("inboundSmtpIsOpenRelay", String.valueOf(openRelay)) == false) {
					AppConfig.getInstance().addConfigValue(	"inboundSmtpIsOpenRelay", String.valueOf(openRelay), AppConfig.TYPE_BOOLEAN);
				}
				if (AppConfig.getInstance().setConfigValue("useSTARTTLS4EmbeddedSmtp", String.valueOf(useSTARTTLS4EmbeddedSmtp)) == false) {
					AppConfig.getInstance().addConfigValue(	"useSTARTTLS4EmbeddedSmtp", String.valueOf(useSTARTTLS4EmbeddedSmtp), AppConfig.TYPE_BOOLEAN);
				}
				if (AppConfig.getInstance().setConfigValue("expDate4SmtpLink", String.valueOf(expDate4SmtpLink)) == false) {
					AppConfig.getInstance().addConfigValue(	"expDate4SmtpLink", String.valueOf(expDate4SmtpLink), AppConfig.TYPE_INT);
				}
				if (AppConfig.getInstance().setConfigValue("minEmailSizeForSmtp", minEmailSizeForSmtp) == false) {
					AppConfig.getInstance().addConfigValue(	"minEmailSizeForSmtp", minEmailSizeForSmtp, AppConfig.TYPE_STRING);
				}
				if (AppConfig.getInstance().setConfigValue("XeamsIP", xeamsIP) == false) {
					AppConfig.getInstance().addConfigValue(	"XeamsIP", xeamsIP, AppConfig.TYPE_STRING);
				}

				// Values are persisted once, after all keys have been updated.
				AppConfig.getInstance().saveConfig();
				
				// The success text is set only when no earlier step has already left a message, so
				// warnings are not hidden.
				if (this.request.getAttribute("errorMessage") == null) {
					this.request.setAttribute("errorMessage", "Values saved successfully.");
				}
				
				// Restart the SMTP listener when any inbound port has changed
				final String newValue = AppConfig.getInstance().getIntValue("inboundSmtpPort", 0) + "," +
									 AppConfig.getInstance().getIntValue("inboundSmtpPort2", 0) + "," +
									 AppConfig.getInstance().getIntValue("inboundSmtpPortSSL", 0);
				
				// Example: old "25,0,465" and new "2525,0,465" differ, so the SMTP server is
				// stopped and then started; identical strings skip the restart.
				if (!newValue.equals(oldValue)) {
					ServerController.getInstance().stopSmtpServer();
					ServerController.getInstance().startSmtpServer();
				} 
				
			} catch (final InvalidInputException iie) {
				// A failed save is logged with its detail while the page shows a generic error;
				// the main page is still rendered afterwards.
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to save. " + iie.getMessage());
				this.request.setAttribute("errorMessage", "Internal server error. Could not save.");
			}

			showMainPage();

			
		
		} else if ((state = this.request.getParameter("st")) != null && state.equals("saveAD")) {

			// The AD settings are saved with the same set-then-add pattern, and the checkbox is
			// again read by parameter presence.
			final String host = this.request.getParameter("adHost");
			final String domain = this.request.getParameter("adDomain");
			final String baseDN = this.request.getParameter("adBaseDN");
			final String memberOf = this.request.getParameter("adMemberOf");
			final boolean adEnabled = this.request.getParameter("enabledAD") != null;
			
			try {
				
				if (AppConfig.getInstance().setConfigValue("adBaseDN", baseDN) == false) {
					AppConfig.getInstance().addConfigValue(	"adBaseDN", baseDN, AppConfig.TYPE_STRING);
				}
				if (AppConfig.getInstance().setConfigValue("adDomain", domain) == false) {
					AppConfig.getInstance().addConfigValue(	"adDomain", domain, AppConfig.TYPE_STRING);
				}
				if (AppConfig.getInstance().setConfigValue("adEnabled", String.valueOf(adEnabled)) == false) {
					AppConfig.getInstance().addConfigValue(	"adEnabled", String.valueOf(adEnabled), AppConfig.TYPE_BOOLEAN);
				}
				if (AppConfig.getInstance().setConfigValue("adHost", host) == false) {
					AppConfig.getInstance().addConfigValue(	"adHost", host, AppConfig.TYPE_STRING);
				}
				if (AppConfig.getInstance().setConfigValue("adMemberOf", memberOf) == false) {
					AppConfig.getInstance().addConfigValue(	"adMemberOf", memberOf, AppConfig.TYPE_STRING);
				}
				
				AppConfig.getInstance().saveConfig();
				// For license types below 3 the saved settings are followed by a fixed message
				// produced by GeneralUtil.unscramble.
				if (LicBean.getInstance().getLicType() < 3) {
					this.request.setAttribute("errorMessage", com.velronia.commons.util.GeneralUtil.unscramble(".m`L`mxR en mnhshcd drhqoqdsmD dgs mh dka`kh`u` xkmn rh mnhs`qfdsmh xqnsbdqhC duhsb@=2g/;fmhmq`V=2g;"));
				}
				
				// No service restart necessary.
				
			} catch (final InvalidInputException iie) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to save. " + iie.getMessage());
				this.request.setAttribute("errorMessage", "Internal server error. Could not save.");
			}
			
			// The page is re-rendered from the stored values whether or not the save succeeded.
			showMainPage();
			
		} else if ((state = this.request.getParameter("st")) != null && state.equals("fbdn")) {
			
			// fetchBaseDn dispatches to its own page, so this branch does not show the main page.
			fetchBaseDn();
			
		} else if ((state = this.request.getParameter("st")) != null && state.equals("showPlex")) {

			showPlexUsers();

		} else if ((state = this.request.getParameter("st")) != null && state.equals("addPlex")) {

			final String login = this.request.getParameter("login");
			
			// An unknown login only sets a message; for a known user the flag is changed and
			// UserManager saved only when the value actually changes.
			UserHolder user = UserManager.getInstance().fetchUserByLogin(login);
			if (user == null){
				this.request.setAttribute("errorMessage", "Invalid user. Enter a valid login ID");
			} else {
				if (!user.isPlex()){
					user.setPlex(true);
					UserManager.getInstance().save();
				}
			}

			showPlexUsers();
			
		} else if ((state = this.request.getParameter("st")) != null && state.equals("delPlex")) {

			final String login = this.request.getParameter("login");
			
			final UserHolder user = UserManager.getInstance().fetchUserByLogin(login);
			if (user == null){
				// The submitted login is echoed inside HTML, so it goes through escapeHtml first.
				this.request.setAttribute("errorMessage", "Invalid user. No user exist in the system matching <u>" + escapeHtml(login) + "</u>");
			} else {
				if (user.isPlex()){
					user.setPlex(false);
					UserManager.getInstance().save();
				}
			}

			showPlexUsers();
			
		} else {

			showMainPage();
		}
		// Every branch has already dispatched to a JSP by this point.
		return true;
	}

	// The message is rendered as HTML, so user input must be escaped
	private static String escapeHtml(final String text) {
		// String.valueOf turns null into the text "null"; "&" is replaced first so the entities
		// added by the later replacements are not escaped again, and "a<b" becomes "a&lt;b".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Lists only the users whose plex flag is set and hands them to Plex.jsp, along with the
	 * enablePublicLinks setting.
	 */
	private void showPlexUsers() {
		
		// Here the raw stored text ("true" when missing) is passed, not the checked-attribute
		// string that showMainPage uses.
		this.request.setAttribute("enablePublicLinks", AppConfig.getInstance().getStringValue("enablePublicLinks", "true"));

		final List<UserHolder> users =  UserManager.getInstance().getUsers();
		// The size argument only sets the initial capacity; the list still grows if more than half
		// of the users are plex users.
		final List<UserHolder> plexUsers =  new ArrayList<UserHolder>(users.size() / 2 + 2);
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).isPlex()){
				plexUsers.add(users.get(i));
			}
		}
		this.request.setAttribute("users", plexUsers);
		// All three plex branches end here, so the list shown always reflects any change just
		// saved.
		dispatchToJsp("Plex.jsp");
	}
}
