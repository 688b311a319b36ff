/*
 * Serves the user administration pages. handle reads the "st" request parameter and runs one
 * branch per action. Most branches read request parameters, change users, folder mappings,
 * two-factor records or quota settings through singleton managers, save the change, and then
 * render through showUsers, showQuotas or a specific JSP. The license type is read once per
 * request and passed to the quota views, which show a not-available page below level 3. A filter
 * string is kept in the session, so later requests without a filter parameter still receive it as
 * a request attribute.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.StringUtil;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.TFARecord;
import com.velronia.sradef.config.TwoFactorAuthManager;
import com.velronia.sradef.handler.SimpleLoginHandler;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.users.FolderHolder;
import com.velronia.wefmanager.users.UserFolder;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;
import com.velronia.wefmanager.util.PublicLinkManager;

import java.util.Iterator;
import java.util.List;

/**
 * <code>ManageUsers</code> handles, manages users
 */

public class ManageUsers extends SynaManHandler {

	/** Log string */
	public static final String LOG_STR = "ManageUsers";

	// Quota actions
	public static final byte QA_THROW_ERROR = 1;
	/**
	 * Quota action codes stored as the quotaAction config value. showQuotas compares the stored
	 * value with these to preselect a matching option, and any other value preselects plain
	 * throw-error.
	 */
	public static final byte QA_THROW_ERROR_AND_ALERT = 2;
	public static final byte QA_ALERT = 3;

	/**
	 * Shows a list of non-public folders that can be associated with a user
	 */

	private void showFolderAssociation() {
		List folderHolder = UserManager.getInstance().getFolders();
		StringBuffer buffer = new StringBuffer();

		// Only folders with neither public read nor public write are offered. Each one becomes an
		// option whose value is the escaped primary-key name and whose label is the escaped shared
		// name.
		for (int i = 0; i < folderHolder.size(); i++) {
			if (((FolderHolder) folderHolder.get(i)).isPublicRead() || ((FolderHolder) folderHolder.get(i)).isPublicWrite()) {
				// skip
			} else {
				buffer.append("<option value=\"").append(escapeHtml(((FolderHolder) folderHolder.get(i)).getPkNameNeverNull())).append("\">").append(escapeHtml(((FolderHolder) folderHolder.get(i)).getSharedName())).append("</option>");
			}
		}

		// The options reach the JSP as ready-built HTML in existingFolders, which is why both
		// values pass through escapeHtml first.
		request.setAttribute("existingFolders", buffer.toString());
		dispatchToJsp("AssociateFolderToUser.jsp");
	}

	/**
	 * Encodes text for use in HTML content and attribute values
	 */

	private static String escapeHtml(String pText) {
		// Null passes through as null rather than becoming empty text.
		if (pText == null) {
			return null;
		}
		// Each of the five characters that can end markup or a quoted attribute becomes its
		// entity. For example, a"b<c becomes a&quot;b&lt;c, and every other character is copied
		// unchanged.
		StringBuilder sb = new StringBuilder(pText.length());
		for (int i = 0; i < pText.length(); i++) {
			char c = pText.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Assigns quotas to each user. The assignment for admin and template is ignored
	 */

	private void assignQuotas(int pLevel) {
		String tempQuota = request.getParameter("assignQuota");

		// Without the assignQuota parameter nothing changes, and the quota page is just shown
		// again.
		if (tempQuota != null) {
			UserHolder uh;
			for (Iterator it = UserManager.getInstance().getUsers().iterator(); it.hasNext();) {
				uh = (UserHolder) it.next();
				// The admin and template users keep their own quotas; every other user gets the
				// same quota text.
				if (uh.matches("admin") || uh.matches(UserManager.templateUserName)) {
					continue;
				}
				uh.setQuota(tempQuota);
			}

			// The new quotas are persisted first, then disk usage is recomputed for all users so
			// the quota page shows current figures.
			UserManager.getInstance().save();
			UserManager.getInstance().calculateDiskUsageForEveryOne();
		}

		showQuotas(pLevel);
	}

	/**
	 * Shows the list of all users
	 */

	private void showUsers() {
		request.setAttribute("users", UserManager.getInstance().getUsers());
		dispatchToJsp("ManageUsers.jsp");
	}

	/**
	 * Toggles two factor authentication for a user
	 * 
	 * @param pEnable
	 *            If true, 2FA is enabled. If false, 2FA is disabled for a
	 *            configured number of minutes
	 */
	private void toggleTwoFactor(boolean pEnable) {
		String userLogin = request.getParameter("ul");
		TFARecord tfar = TwoFactorAuthManager.getInstance().getRecord(userLogin);

		// A user without a two-factor record is left unchanged, and only the user list is shown.
		if (tfar != null) {
			// The disable window comes from the system property time.in.minutes.2fa.disable, with
			// a default of 10. Text that is not an integer makes parseInt throw
			// NumberFormatException.
			int minutes = Integer.parseInt(System.getProperty("time.in.minutes.2fa.disable", "10"));

			// Enabling resets the disabled-until time to 0. Disabling sets it to now plus the
			// window; for example, 10 minutes adds 60 * 1000 * 10 = 600000 ms.
			if (pEnable) {
				tfar.setDisabledUntil(0L);
			} else {
				tfar.setDisabledUntil(System.currentTimeMillis() + 60 * 1000L * minutes);
			}
			TwoFactorAuthManager.getInstance().saveRecords();
		}

		showUsers();
	}

	/**
	 * Implementation for Handler
	 */

	@Override
	public boolean handle() {
		super.handle();
		setDeeperPageTitle("User Management");
		setBreadcrumbs(new String[][] { { "Home", "app" }, { "User Management", "#" } });

		String s;
		String tempFilter;
		String tempQuota;
		String mu;
		boolean pModify;
		String homePath;
		String fullName;
		String login;
		String pass;
		String oldLogin;
		String email;
		String bt;
		int betaFixLicenseType;

		// "st" selects the action. A missing or unrecognised value falls through to the user list.
		s = request.getParameter("st");

		// A filter parameter replaces the one stored in the session. Without one, the stored
		// filter, if any, is used again.
		if ((tempFilter = request.getParameter("filter")) != null) {
			request.setAttribute("filter", tempFilter);
			request.getSession().setAttribute("UserFilterString", tempFilter);
		} else {
			if (request.getSession().getAttribute("UserFilterString") != null) {
				request.setAttribute("filter", request.getSession().getAttribute("UserFilterString"));
			}
		}

		betaFixLicenseType = LicBean.getInstance().getLicType();
		// dispL2fa is "1" only for license type 3 or higher. showEB on the add form uses the same
		// test.
		request.setAttribute("dispL2fa", betaFixLicenseType >= 3 ? "1" : "0");

		if (s != null && s.equals("addUser")) {
			request.setAttribute("modifyUser", "false");
			request.setAttribute("showEB", betaFixLicenseType >= 3 ? "true" : "false");
			dispatchToJsp("NewUser.jsp");
		} else if (s != null && s.equals("saveUser")) {
			int pLevel = betaFixLicenseType;
			fullName = request.getParameter("fullName");

			// Save the user details

			pass = request.getParameter("password");
			login = request.getParameter("login");
			homePath = request.getParameter("homePath");
			tempQuota = request.getParameter("quota");

			// An absent quota, or one that trims to "0", is stored as "-1". Any other text is
			// passed on as given.
			if (tempQuota == null || tempQuota.trim().equals("0")) {
				tempQuota = "-1";
			}

			oldLogin = request.getParameter("oldLogin");
			mu = request.getParameter("modifyUser");
			// The modifyUser parameter is required here. pModify is true only for the exact text
			// "true".
			pModify = mu.equals("true") ? true : false;
			bt = request.getParameter("bt");
			StringBuffer buffer = new StringBuffer();

			// Check for errors
			if (fullName == null) {
				buffer.append("<li>Full name cannot be null</li>");
			}

			if (login == null || login.trim().length() == 0) {
				buffer.append("<li>Login email cannot be null</li>");
			}

			// An empty password is accepted when modifying a user but rejected when adding one. A
			// missing password is rejected in both cases.
			if (pass == null || (!pModify && pass.length() == 0)) {
				buffer.append("<li>Password cannot be null</li>");
			}

			// A form without oldLogin is treated as keeping the same login.
			if (oldLogin == null) {
				oldLogin = login;
			}

			if (bt == null) {
				bt = "0";
			}

			// The trimmed login is used for the duplicate check, home path, credentials and stored
			// user. A null login becomes "" and has already produced an error above.
			String realLogin = login == null ? "" : login.trim();

			// The duplicate check runs only when adding, so a modification may keep its own login.
			if (!pModify && UserManager.getInstance().fetchUserByLogin(realLogin) != null) {
				buffer.append("<li>A user already exists with the new email address you provide</li>");
			}

			// Assign a home directory if the user is configured to
			// create a new home directory for each user

			if (!pModify && AppConfig.getInstance().getStringValue("userHomeRoot").trim().length() > 0) {
				homePath = UserManager.getInstance().calculateHomeDirectoryPath(realLogin, true);
				LoggingFW.log(LoggingFW.DEBUG, LOG_STR, "Home path: " + homePath);
			}

			// Add a new user
			if (buffer.length() == 0) {
				// Security credentials are written only for new users that passed validation. Any
				// entry under oldLogin is removed before realLogin is added and the configuration
				// saved.
				if (!pModify) {
					// The template user gets a random password
					if (realLogin.equalsIgnoreCase(UserManager.templateUserName)) {
						// The template user never keeps a submitted password; it gets a random
						// 12-character string.
						pass = StringUtil.randomString(12);
					}

					com.velronia.sradef.config.SecurityManager.getInstance().removeUser(oldLogin);
					com.velronia.sradef.config.SecurityManager.getInstance().addUser(realLogin, pass, "", 1);
					com.velronia.sradef.config.SecurityManager.getInstance().saveConfig();

				}
			}

			// bt "1" makes EB the default browser type. Any other value, including the "0" used
			// when bt is absent, selects AJAX.
			int browserType = bt.equals("1") ? UserHolder.BT_EB_IS_DEFAULT : UserHolder.BT_AJAX_IS_DEFAULT;

			// On any error the messages are shown as an HTML list and the user record is left
			// unchanged.
			if (buffer.length() > 0) {
				// Show an error message
				request.setAttribute("errorMessage", "<b>ERROR</b><ul>" + buffer.toString() + "</ul>");
			} else {
				// The overload with email is used only for a non-empty email parameter.
				if (((email = request.getParameter("email")) != null) && (email.length() > 0)) {
					UserManager.getInstance().addOrModifyUser(fullName, oldLogin, realLogin, pass, "", email, browserType, homePath, tempQuota);
				} else {
					UserManager.getInstance().addOrModifyUser(fullName, oldLogin, realLogin, pass, "", browserType, homePath, tempQuota);
				}
			}

			// tar=q returns to the quota page instead of the user list, so both pages can submit
			// this form.
			if (request.getParameter("tar") != null && request.getParameter("tar").equals("q")) {
				showQuotas(pLevel);
			} else {
				showUsers();
			}

		} else if (s != null && s.equals("addFolderToUser")) {
			// Add a folder to a user
			showFolderAssociation();
		} else if (s != null && s.equals("associateFolderToUser")) {
			// Add a folder to a user
			FolderHolder folderHolder;
			UserHolder userHolder;
			String tempFolderName;
			String tempUserLogin;
			tempUserLogin = request.getParameter("ul");
			tempFolderName = request.getParameter("folderName");

			// Both the user login and the folder key are required before any lookup.
			if (tempUserLogin == null || tempFolderName == null) {
				request.setAttribute("errorMessage", "Invalid input. Cannot add a new folder");
				showUsers();
			} else {

				folderHolder = UserManager.getInstance().fetchFolderByPk(tempFolderName, null);
				userHolder = UserManager.getInstance().fetchUserByLogin(tempUserLogin);

				// The read, write and includeFolders flags are true whenever their parameter is
				// present, whatever its value.
				if (folderHolder != null && userHolder != null) {
					// Add the folder to the user
					userHolder.addFolder(folderHolder, request.getParameter("read") != null ? true : false, request.getParameter("write") != null ? true : false, request.getParameter("includeFolders") != null );

					// Save
					UserManager.getInstance().save();
					showUsers();
				} else {
					if (folderHolder == null) {
						LoggingFW.log(LoggingFW.INFO, this, "Folder holder is null. Requested folder name: " + tempFolderName);
					}
					if (userHolder == null) {
						LoggingFW.log(LoggingFW.INFO, this, "User holder is null. Requested folder name: " + tempUserLogin);
					}
					request.setAttribute("errorMessage", "Invalid input. Unable to find requested user or folder in the system. Cannot add a new folder");
					showUsers();
				}

			}
		} else if (s != null && s.equals("removeUser")) {
			// ul: user login
			String userLogin = request.getParameter("ul");
			// The user named by ul is removed, and the list is shown again.
			UserManager.getInstance().removeUser(userLogin, true);
			showUsers();
		} else if (s != null && s.equals("modifyUser")) {
			UserHolder userHolder = null;
			String tl = request.getParameter("ul");

			// The same NewUser.jsp as for adding is prefilled. oldLogin carries the current login
			// back to saveUser, which passes it to addOrModifyUser along with the possibly changed
			// login.
			if ((userHolder = UserManager.getInstance().fetchUserByLogin(tl)) != null) {
				request.setAttribute("fullName", userHolder.getFullName());
				request.setAttribute("login", userHolder.getLogin());
				request.setAttribute("oldLogin", userHolder.getLogin());
			} else {
				displayText("User not found");
				return true;
			}

			// On this form the EB option depends on isEntOrHigher rather than on the license-type
			// test used when adding.
			request.setAttribute("showEB", LicBean.getInstance().isEntOrHigher() ? "true" : "false");
			// The bt attribute is inserted straight into the checkbox markup, so it is either "
			// checked " or empty.
			request.setAttribute("bt", (userHolder.getBrowserType() == UserHolder.BT_EB_IS_DEFAULT) ? " checked " : "");
			request.setAttribute("modifyUser", "true");
			request.setAttribute("homePath", userHolder.getHomePath());
			request.setAttribute("email", userHolder.getEmail());
			request.setAttribute("emailAndLoginAreSame", userHolder.isEmailSameAsLogin() + "");
			request.setAttribute("quota", userHolder.getQuota());
			dispatchToJsp("NewUser.jsp");
		} else if (s != null && s.equals("removeFMapping")) { // Remove folder
			// mapping
			String userLogin = request.getParameter("ul");
			String index = request.getParameter("ix");

			// ix is a zero-based position in the user's folder mappings. An unknown user, a
			// missing or non-numeric ix, or an index out of range all end on the internal server
			// error page.
			try {
				UserHolder tempUserHolder = UserManager.getInstance().fetchUserByLogin(userLogin);
				tempUserHolder.getFolderMappings().remove(Integer.parseInt(index));
				UserManager.getInstance().save();
				showUsers();
			} catch (Exception e) {
				displayInternalServerError();
			}
		} else if (s != null && s.equals("assignHomeDir")) { // Assign every user a home directory
			// Saves only when at least one user received a home directory. Both outcomes are
			// reported through errorMessage.
			int total = UserManager.getInstance().assignHomeDirectoryToEveryUser();
			if (total > 0) {
				UserManager.getInstance().save();
				request.setAttribute("errorMessage", "<b>Success: </b> " + total + " user(s) where assigned a home directory.");
			} else {
				request.setAttribute("errorMessage", "<b>Error: </b> None of the users were assigned a home directory. This happens when no users exist or every user already has a home folder.");
			}

			showUsers();
		} else if (s != null && s.equals("toggle")) { // Toggle folder attribute
			// (read, write, include folders)
			String userLogin = request.getParameter("ul");
			String index = request.getParameter("ix");
			String fieldType = request.getParameter("ft");

			try {
				UserHolder tempUserHolder = UserManager.getInstance().fetchUserByLogin(userLogin);
				// ft "r", "w" or "f" flips read, write or include-folders. Any other value changes
				// nothing but still saves. Lookup and parse failures go to the error page, as in
				// removeFMapping.
				UserFolder temp = (UserFolder) tempUserHolder.getFolderMappings().get(Integer.parseInt(index));
				if (fieldType.equals("r")) {
					temp.setAllowRead(!temp.isAllowRead());
				} else if (fieldType.equals("w")) {
					temp.setAllowWrite(!temp.isAllowWrite());
				} else if (fieldType.equals("f")) {
					temp.setIncludeFolders(!temp.isIncludeFolders());
				}
				UserManager.getInstance().save();
				showUsers();
			} catch (Exception e) {
				displayInternalServerError();
			}

		} else if (s != null && s.equals("loginUrl")) { // Handle request for loginUrl
			String userLogin = request.getParameter("ul");
			UserHolder userHolder = UserManager.getInstance().fetchUserByLogin(userLogin);

			if (userHolder == null) {
				displayText("User not found");
			} else {
				request.setAttribute("userFullName", userHolder.getFullNameNeverBlank());
				// The user's stored password goes into every generated code together with the
				// login and an expiry time.
				String userActualPassword = com.velronia.sradef.config.SecurityManager.getInstance().getPassword(userLogin);

				try {
					// -1L is the expiry passed for the code that never expires.
					String neverExpires = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, -1L);
					// Offsets up to 21 days fit in int arithmetic; 21 days is 1,814,400,000 ms.
					// The month values start with a long literal because 30 days, 2,592,000,000
					// ms, exceeds the int range. "1 month" is 30 days, "3 months" 90 and "6
					// months" 180.
					String expiresIn1Day = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 24 * 60 * 60 * 1000);
					String expiresIn2Days = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000);
					String expiresIn3Days = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000);
					String expiresIn1Week = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
					String expiresIn2Weeks = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 14 * 24 * 60 * 60 * 1000);
					String expiresIn3Weeks = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 21 * 24 * 60 * 60 * 1000);
					String expiresIn1Month = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 3L * 24 * 60 * 60 * 1000 * 10);
					String expiresIn3Months = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 9L * 24 * 60 * 60 * 1000 * 10);
					String expiresIn6Months = SimpleLoginHandler.createCode(userHolder.getLogin(), userActualPassword, System.currentTimeMillis() + 18L * 24 * 60 * 60 * 1000 * 10);

					// Each link is this base URL followed by the code, which is read by the login
					// operation's ucode parameter.
					String baseUrl = PublicLinkManager.buildBaseUrl(true) + "login&ucode=";

					request.setAttribute("neverExpires", baseUrl + neverExpires);
					request.setAttribute("expiresIn1Day", baseUrl + expiresIn1Day);
					request.setAttribute("expiresIn2Days", baseUrl + expiresIn2Days);
					request.setAttribute("expiresIn3Days", baseUrl + expiresIn3Days);
					request.setAttribute("expiresIn1Week", baseUrl + expiresIn1Week);
					request.setAttribute("expiresIn2Weeks", baseUrl + expiresIn2Weeks);
					request.setAttribute("expiresIn3Weeks", baseUrl + expiresIn3Weeks);
					request.setAttribute("expiresIn1Month", baseUrl + expiresIn1Month);
					request.setAttribute("expiresIn3Months", baseUrl + expiresIn3Months);
					request.setAttribute("expiresIn6Months", baseUrl + expiresIn6Months);
					dispatchToJsp("LoginUrl.jsp");
				} catch (VelroniaException e) {
					LoggingFW.log(LoggingFW.ERROR, this, e.getMessage());
					displayText("Internal server error occurred. Please check the logs for further details.");
				}
			}
		} else if (s != null && s.equals("quota")) { // display the users disk quota page
			showQuotas(betaFixLicenseType);
		} else if (s != null && s.equals("e2fa")) { // enable 2FA
			toggleTwoFactor(true);
		} else if (s != null && s.equals("d2fa")) { // disable 2FA
			toggleTwoFactor(false);
		} else if (s != null && s.equals("dq")) { // set default quota
			int pLevel = betaFixLicenseType;
			String tdq;

			// The default quota text is written as given, updating an existing entry or adding a
			// string entry. Config errors are only logged, and the quota page is shown in either
			// case.
			if ((tdq = request.getParameter("defQuota")) != null) {
				try {
					if (AppConfig.getInstance().isConfigured("defaultQuota4HomeDir")) {
						AppConfig.getInstance().setConfigValue("defaultQuota4HomeDir", tdq);
					} else {
						AppConfig.getInstance().addConfigValue("defaultQuota4HomeDir", tdq, AppConfig.TYPE_STRING);
					}
					AppConfig.getInstance().saveConfig();
				} catch (InvalidInputException e) {
					LoggingFW.log(LoggingFW.ERROR, this, "Unable to save default quota. " + e.getMessage());
				}
			}

			showQuotas(pLevel);
		} else if (s != null && s.equals("aq")) { // Assign quota's to users
			assignQuotas(betaFixLicenseType);
		} else if (s != null && s.equals("qAction")) { // Save quota action
			int pLevel = betaFixLicenseType;
			String newAction = request.getParameter("qaValue");
			try {
				if (newAction != null) {
					// When setConfigValue returns false, the action is added as a new integer
					// entry instead.
					if (!AppConfig.getInstance().setConfigValue("quotaAction", newAction)) {
						AppConfig.getInstance().addConfigValue("quotaAction", newAction, AppConfig.TYPE_INT);
					}
					AppConfig.getInstance().saveConfig();
				}
			} catch (InvalidInputException e) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to save quota action. " + e.getMessage());
			}
			showQuotas(pLevel);
		} else if (s != null && s.equals("recalcd")) { // Calculate disk usage
			int pLevel = betaFixLicenseType;
			UserHolder uh;
			String userLogin = request.getParameter("ul");

			// An unknown login is ignored, and the quota page is shown unchanged.
			if ((uh = UserManager.getInstance().fetchUserByLogin(userLogin)) != null) {
				uh.calculateDiskUsage();
			}

			showQuotas(pLevel);
		} else {
			showUsers();
		}
		return true;
	}

	// Shows allotted disk quota for each user
	private void showQuotas(int pLevel) {
		setDeeperPageTitle("User Quotas");
		setBreadcrumbs(new String[][] { { "Home", "app" }, { "User Management", "/app?operation=mngUsers" }, { "Quota", "#" } });

		// Below license type 3 the breadcrumbs and title are set, but only the not-available page
		// is rendered.
		if (pLevel < 3) {
			dispatchToJsp("FeatureNA.jsp");
			return;
		}

		request.setAttribute("users", UserManager.getInstance().getUsers());
		if (AppConfig.getInstance().isConfigured("defaultQuota4HomeDir")) {
			request.setAttribute("defQuota", AppConfig.getInstance().getStringValue("defaultQuota4HomeDir"));
		}

		// Exactly one of the three options gets the selected attribute. A missing quotaAction, or
		// any value other than 2 or 3, preselects throw-error.
		if (AppConfig.getInstance().isConfigured("quotaAction")) {
			if (AppConfig.getInstance().getLongValue("quotaAction") == QA_ALERT) {
				request.setAttribute("qa_error", "");
				request.setAttribute("qa_errorNAlert", "");
				request.setAttribute("qa_alert", " selected='selected' ");
			} else if (AppConfig.getInstance().getLongValue("quotaAction") == QA_THROW_ERROR_AND_ALERT) {
				request.setAttribute("qa_error", "");
				request.setAttribute("qa_errorNAlert", " selected='selected' ");
				request.setAttribute("qa_alert", "");
			} else {
				request.setAttribute("qa_error", " selected='selected' ");
				request.setAttribute("qa_errorNAlert", "");
				request.setAttribute("qa_alert", "");
			}
		} else { // default action
			request.setAttribute("qa_error", " selected='selected' ");
			request.setAttribute("qa_errorNAlert", "");
			request.setAttribute("qa_alert", "");
		}

		dispatchToJsp("ManageQuotas.jsp");
	}
}
