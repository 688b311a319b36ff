package com.velronia.sradef.auth;

import com.velronia.commons.ldap.LdapClient;
import com.velronia.commons.ldap.LdapFactory;
import com.velronia.commons.ldap.LdapUser;
import com.velronia.commons.util.SysProps;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

public class ActiveDirectoryAuth implements com.velronia.sradef.config.SecurityManager.Delegate {
	

	public String getProviderName() {
		return "Unknown";
	}
	
	public String getProviderId() {
		return "";
	}
	
	/**
	 * Authenticates a user with AD.
	 * 
	 * @param login - user's login name 
	 * @param password - user's password
	 * 
	 * @return This method returns 1 if the user was authenticated successfully
	 * 		   and -1 otherwise, including when AD authentication is not
	 * 		   available or not enabled.
	 */
	public int authenticate(String userid, String password) {
		LdapUser adUser;
		LdapClient ldapClient;
		String host, domain, baseDN, filter, eMailAddress;  
		boolean ret;

		
		// AD authentication requires license type 3 or higher
		if ( LicBean.getInstance().getLicType() < 3 )
			return -1;
		
		if ( !AppConfig.getInstance().getBooleanValue("adEnabled") )
			return -1;
		
		// Check if a file exists containing a list of users that are granted access
		// if it does and can be read, the user must have his id in that file...
		File f = new File(StaticConfig.getInstance().getConfigFolder(), "AllowedADUsers.txt");
		boolean accessGranted = true;
		if ( f.exists()  ) {
			HashSet<String> h = new HashSet<String>();
			// The userid is looked up in lower case. If the file exists but cannot be loaded,
			// nobody is restricted by it.
			if ( SysProps.loadFileIntoSet(h, f, true) && !h.contains(userid.toLowerCase()) ) {
				LoggingFW.log(LoggingFW.INFO, this, "User " + userid + " tried connecting but is not listed in " +
						"AllowedADUsers.txt" + " file");
				accessGranted = false;
			}
		}
		
		if ( !accessGranted )
			return -1;
		
		host = AppConfig.getInstance().getStringValue("adHost");
		domain = AppConfig.getInstance().getStringValue("adDomain");
		baseDN = AppConfig.getInstance().getStringValue("adBaseDN");
		filter = AppConfig.getInstance().getStringValue("adMemberOf");
			
		LdapFactory factory=LdapFactory.getInstance();
		ldapClient=factory.createProvider(LdapFactory.LdapType.ltExchange);
		// A null user means AD did not authenticate these credentials.
		adUser=ldapClient.authenticate(userid, password, domain, host, baseDN);
		ret =(adUser != null );
		if( ! ret ) return -1;
		
		// When a group filter is configured, the user must belong to one of the listed groups
		if ( filter != null && !filter.isEmpty() ) {
			ret = false;
			if ( adUser.getGroups().size() > 0 ) {
				String allowedGroups[] = filter.split(",");
				for ( String allowedGroup : allowedGroups ) {
					for ( String userGroup : (Vector<String>) adUser.getGroups() ) {
						if ( allowedGroup.trim().equalsIgnoreCase(userGroup) ) {
							ret = true;
						}
					}
				}
			}
			if ( !ret ) {
				LoggingFW.log(LoggingFW.INFO, this, "User " + userid + " tried logging in but he/she is not a " + "member of [" + filter + "]. Access denied");
				return -1;
			}
		}
		
		eMailAddress = adUser.getMail();
		
		// Add the user only if he/she does not exist yet
		UserHolder uh = UserManager.getInstance().fetchUserByLogin(userid);
		if ( uh == null ) {
			
			LoggingFW.log(LoggingFW.INFO, this, "A new user added from AD: " + eMailAddress);
			String fileSystemHomeDir = UserManager.getInstance().calculateHomeDirectoryPath(userid, true);
			
			UserManager.getInstance().addOrModifyUser(adUser.getDisplayName(), 
					userid, userid, "AD_PWD", "", eMailAddress, 0, fileSystemHomeDir, "-1");
			
			// Save
			UserManager.getInstance().save();
		}
		
		
		return 1;
	}
}
