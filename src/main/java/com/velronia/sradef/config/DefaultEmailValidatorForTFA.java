package com.velronia.sradef.config;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.SysProps;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.servlet.helper.MailHelper;

import javax.servlet.http.HttpServletRequest;

public class DefaultEmailValidatorForTFA implements TFAValidator {

	@Override
	public void generateCode(HttpServletRequest req, String name, String email) {
		
		// Make sure email address is valid
		if ( email == null || email.isEmpty() || !Mailer.isValidEmail(email)) {
			// Session values: "-2" means bad or missing email, "-1" means sending failed, anything
			// else is the code. validateTFA maps these to missing, error and pass/fail.
			req.getSession().setAttribute("SessionVarForEmail2FA", "-2");
			LoggingFW.log(LoggingFW.DEBUG, "TwoFactorAuth",  
					"Wanted to generate an email for 2FA but " + "email address is missing or is invalid. " + email );
			return;
		}

		
		// A six-digit numeric code.
		String code = String.valueOf(SysProps.randomInt(100000, 999999));
		
		// Remember that random for use later, with no wrong entries yet
		req.getSession().setAttribute("SessionVarForEmail2FA", code);
		req.getSession().removeAttribute("SessionVarForEmail2FATries");
		
		// Generate an email
		if ( !generateEmail(code, email) ) {
			req.getSession().setAttribute("SessionVarForEmail2FA", "-1");
		}
	}
	
	/**
	 * Sends the 2FA code to the given address. Failures are logged and
	 * reported by returning false instead of throwing an exception.
	 */
	protected boolean generateEmail(String random, String email) {
		Mailer m;
		String s;
		
		s = "2FA Code: " + random;
		
		m = MailHelper.getMailer("");
		
		try {
			// The code line is used as both subject and body.
			m.sendMail(email, "", "", s, s);
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.ERROR, this, 
					"Unable to send email for 2FA. " + e.getMessage());
			return false;
		}
		
		return true;
	}

	@Override
	public TFAValidatorResults validateTFA(HttpServletRequest req, String name, String email, String pin) {
		
		// For email method, it expects "pin" to be the email validation pin
		if ( pin == null || pin.isEmpty() )
			return TFAValidatorResults.fail;

			// Pickup a random number from session and validate it
		String storedCode = (String)req.getSession().getAttribute("SessionVarForEmail2FA");
		if ( storedCode == null ) {
			LoggingFW.log(LoggingFW.DEBUG, "TwoFactorAuth", 
					"Random code in session for email validation is missing.");
			return TFAValidatorResults.fail;
		}
		
		if ( storedCode.equals("-1") )
			return TFAValidatorResults.error;
		
		if ( storedCode.equals("-2") )
			return TFAValidatorResults.missing;
		
		// The entered pin is trimmed and must equal the stored code exactly. The code is
		// removed once it passes or after three wrong entries; a new login sends a new one.
		Integer tries = (Integer)req.getSession().getAttribute("SessionVarForEmail2FATries");
		tries = tries == null ? 1 : tries + 1;
		boolean passed = storedCode.equals(pin.trim());
		req.getSession().setAttribute("SessionVarForEmail2FATries", tries);
		if ( passed || tries >= 3 )
			req.getSession().removeAttribute("SessionVarForEmail2FA");
		
		if ( passed )
			return TFAValidatorResults.pass;
		else
			return TFAValidatorResults.fail;
	}

	@Override
	public String getEmailAddressForMandatory2FA(String name) {
		// No address is supplied for mandatory 2FA.
		return null;
	}

}
