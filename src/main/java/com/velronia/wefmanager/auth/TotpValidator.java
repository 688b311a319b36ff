package com.velronia.wefmanager.auth;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.TFAValidator;
import com.velronia.sradef.config.TFAValidator.TFAValidatorResults;
import com.velronia.wefmanager.bean.Brander;
import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;
import com.warrenstrange.googleauth.KeyRepresentation;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

/**
 * This class presents a mechanism to validate a TimeBase One Time Password or TOTP
 * IMPORTANT NOTE: This function is not designed to do any kind of user/password based locking of records. 
 */
public final class TotpValidator implements TFAValidator {

	/**
	 * Returns QR code in HTML format so that it can be embedded on a HTML or JSP page.
	 * @param loginId ID of the user for which the QR is being generated
	 * @param secretKey secret key or seed for this user
	 * @return The QR code in HTML format
	 */
	public static String renderQrCode (final String loginId, final String secretKey) {
		
		final GoogleAuthenticatorKey key = new GoogleAuthenticatorKey.Builder(secretKey).build();
		return com.velronia.commons.ant.CommonUtils.getQrCodeHtml(getIssuerName(), loginId, key);
	}
	
	/**
	 * Issuer name shown in the authenticator app.
	 * Taken from the system property totp.issuer.name, then from the branding title.
	 * @return Issuer -- this is what the user looks for when adding an account to account authenticator
	 */
	private static String getIssuerName () {
		
		String issuerName = System.getProperty("totp.issuer.name");
		if (issuerName != null) {
			return issuerName;
		}
		
		issuerName = Brander.getInstance().getExplorerTitle();
		if (issuerName != null && !issuerName.trim().isEmpty()) {
			return issuerName;
		}
		return "SynaMan";
	}
	
	
	/**
	 * Does nothing for TOTP
	 * @see TFAValidator#generateCode(javax.servlet.http.HttpServletRequest, java.lang.String, java.lang.String)
	 */
	@Override
	public final void generateCode (final HttpServletRequest request, final String login, final String authSource) {
	
		// Does nothing
	}
	
	
	/**
	 * Generates a new random secret that is compatible with Google Authenticator app and 
	 * appends the QR code for it, in HTML format, to the buffer provided.
	 * @param loginID user login or ID; we will use this for generating labels etc. 
	 * @param returnString receives the QR code in HTML format
	 * @return new random secret for the user.
	 * NOTE: The method does not ask the user update MobileAuthenticator, neither does it save the changes.
	 */
	public static String generateSecretWithQr (final String loginID, final StringBuffer returnString) {
		
		final GoogleAuthenticatorConfigBuilder config = new GoogleAuthenticatorConfigBuilder().setKeyRepresentation(KeyRepresentation.BASE32);
		final GoogleAuthenticator gauth = new GoogleAuthenticator (config.build());
		final GoogleAuthenticatorKey credentials = gauth.createCredentials();
				
		final String secretString = credentials.getKey();
		returnString.append(com.velronia.commons.ant.CommonUtils.getQrCodeHtml(getIssuerName(), loginID, credentials));
		return secretString;
	}

    
	/**
	 * @see TFAValidator#validateTFA(javax.servlet.http.HttpServletRequest, String, String, String)
	 */
	@Override
	public final TFAValidatorResults validateTFA(final HttpServletRequest request, final String userID, final String secret, final String code) {
		
		try {
			
			// Dummy mode: a fixed code passes when the Dummy2FA property is set to true
			if (System.getProperty("Dummy2FA") != null && System.getProperty("Dummy2FA").equals("true")) {
				if (code.equals("123456")) {
					return TFAValidatorResults.pass;
				}
			}
			
			final GoogleAuthenticatorConfigBuilder gauthConfig = new GoogleAuthenticatorConfigBuilder()
				.setTimeStepSizeInMillis(TimeUnit.SECONDS.toMillis(30))
				.setWindowSize(5);
			final GoogleAuthenticator gauth = new GoogleAuthenticator (gauthConfig.build());
			
			final int verificationCode = Integer.parseInt(code);
			
			if (gauth.authorize(secret, verificationCode, new Date().getTime())) {
			
				return TFAValidatorResults.pass;
			} else {
				
				return TFAValidatorResults.fail;
			}
			
		} catch (final Throwable t) {
			
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to validate TOTP for " + userID + ". Error: " + t.getMessage());
		}
			
		return TFAValidatorResults.error;
	}

	/**
	 * @see TFAValidator#getEmailAddressForMandatory2FA(String)
	 */ 
	@Override
	public final String getEmailAddressForMandatory2FA (final String loginName) {
		
		return null;
	}
}
