package com.velronia.wefmanager.twofactor;

import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.DefaultEmailValidatorForTFA;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;

/**
 * Email second factor of this application: when 2FA is mandatory and a user has no record yet,
 * the code goes to the address the user has here (the administrator's is config adminEmail).
 */
public class EmailValidator extends DefaultEmailValidatorForTFA {

	@Override
	public String getEmailAddressForMandatory2FA(String login) {
		UserHolder uh = UserManager.getInstance().fetchUserByLogin(login);
		if (uh != null) {
			return uh.getEmail();
		}
		if ("admin".equals(login)) {
			String email = AppConfig.getInstance().getStringValue("adminEmail", "");
			return email.length() == 0 ? null : email;
		}
		return null;
	}
}
