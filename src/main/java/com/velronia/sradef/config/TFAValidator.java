package com.velronia.sradef.config;

import javax.servlet.http.HttpServletRequest;

/**
 * One method of checking the second factor of a login.
 */
public interface TFAValidator {

	enum TFAValidatorResults { pass, fail, error, missing }

	/**
	 * Creates and sends (or shows) a code, where the method needs one.
	 * @param data the address or secret of the user's record
	 */
	void generateCode(HttpServletRequest req, String name, String data);

	TFAValidatorResults validateTFA(HttpServletRequest req, String name, String data, String pin);

	/**
	 * @return the address to use when two-factor login is mandatory and the user has no record, or null
	 */
	String getEmailAddressForMandatory2FA(String name);
}
