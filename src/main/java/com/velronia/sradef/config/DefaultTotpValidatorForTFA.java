/*
 * Meets the TFAValidator contract with empty bodies: no code is generated, and both lookup methods
 * give null.
 */
package com.velronia.sradef.config;

import javax.servlet.http.HttpServletRequest;

public class DefaultTotpValidatorForTFA implements TFAValidator {

	@Override
	public void generateCode(HttpServletRequest req, String name, String email) {

	}

	@Override
	public TFAValidatorResults validateTFA(HttpServletRequest req, String name, String email, String numberEnteredByUser) {
		// Null comes back whatever pin is entered, so no pass or fail result.
		return null;
	}

	@Override
	public String getEmailAddressForMandatory2FA(String name) {
		return null;
	}

}
