/*
 * Runs a login in up to two requests. The first checks a password, or a signed code, and finds the
 * access level. If the user's two-factor record is active, or two-factor login is mandatory, the
 * first request stores the pending login in session attributes. The second request then checks the
 * second-factor code against that pending login. A login code holds its expiry and login, signed
 * with HMAC-SHA256 keyed by the account's stored credential. Because the credential gets a new
 * salt and hash whenever the password is set, older codes stop verifying.
 */
package com.velronia.sradef.handler;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.SecurityManager;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.config.TFARecord;
import com.velronia.sradef.config.TFARecord.TFAType;
import com.velronia.sradef.config.TFAValidator;
import com.velronia.sradef.config.TFAValidator.TFAValidatorResults;
import com.velronia.sradef.config.TwoFactorAuthManager;
import com.velronia.sradef.servlet.helper.AdminWorker.TwoFactorAuthState;
import com.velronia.sradef.servlet.helper.MailHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpSession;

/**
 * The login operation. Params: login and password (from Login.jsp/ipLogin.jsp),
 * or ucode (a code made by {@link #createCode}), and st=tfa with pin for the
 * second factor. On success the session's AdminWorker gets the login name,
 * access level and two-factor state, and the browser goes back to the
 * session's nextLink.
 */
public class SimpleLoginHandler extends MailHelper {

	@Override
	public boolean handle() {
		// The second-factor step is checked first, so its requests never reach the password check.
		if ("tfa".equals(request.getParameter("st"))) {
			checkSecondFactor();
			return true;
		}
		String login = request.getParameter("login");
		String ucode = request.getParameter("ucode");
		int level;
		if (ucode != null) {
			login = checkCode(ucode);
			// A code login skips the password but still needs a local account that passes its IP
			// restriction. Logins known only to the delegate get -1 here.
			level = login == null ? -1 : SecurityManager.getInstance().getLevel(login, request.getRemoteAddr());
		} else if (login == null) {
			showLogin(null);
			return true;
		} else {
			login = login.trim();
			level = SecurityManager.getInstance().authenticate(login, request.getParameter("password"), request.getRemoteAddr());
		}
		if (level < 0) {
			LoggingFW.log(LoggingFW.WARN, this, "Failed login for " + login + " from " + request.getRemoteAddr());
			showLogin(ucode != null ? "The login link is not valid or has expired." : "Invalid login or password.");
			return true;
		}
		askSecondFactorOrFinish(login, level);
		return true;
	}

	private void showLogin(String errorMsg) {
		request.setAttribute("errorMsg", errorMsg);
		dispatchToJsp(worker.isMobileClient(request) ? "ipLogin.jsp" : "Login.jsp");
	}

	private void askSecondFactorOrFinish(String login, int level) {
		TFAType type = null;
		String data = null;
		// Two-factor login is on unless the system property is exactly "false".
		if (!System.getProperty("enable.two.factor.auth", "true").equals("false")) {
			TFARecord r = TwoFactorAuthManager.getInstance().getRecord(login);
			// A suspended record skips the second factor even when mandatory2FA is set. A record
			// that is only inactive falls through to the mandatory rule.
			boolean suspended = r != null && r.getDisabledUntil() > System.currentTimeMillis();
			if (r != null && r.isActive() && !suspended) {
				type = r.getTfaType();
				data = r.getTfaData();
			} else if (!suspended && AppConfig.getInstance().getBooleanValue("mandatory2FA")) {
				type = TFAType.tfaEmail;
				// The address comes from the email validator and may be null.
				data = TwoFactorAuthManager.getInstance().getValidator(type).getEmailAddressForMandatory2FA(login);
			}
		}
		if (type == null) {
			finish(login, level, TwoFactorAuthState.tfaDisabled);
			return;
		}
		// All four attributes are set together, and checkSecondFactor relies on this. The worker
		// gets no label or level until finish.
		HttpSession s = request.getSession();
		s.setAttribute("tfaLogin", login);
		s.setAttribute("tfaLevel", level);
		s.setAttribute("tfaType", type);
		s.setAttribute("tfaData", data);
		worker.setTwoFactorState(TwoFactorAuthState.tfaAuthRequired);
		// The code is generated only after the pending state is stored.
		TwoFactorAuthManager.getInstance().getValidator(type).generateCode(request, login, data);
		showPrompt(type, null);
	}

	private void showPrompt(TFAType type, String errorMsg) {
		request.setAttribute("2faType", type.name().substring(3).toLowerCase());
		request.setAttribute("errorMsg", errorMsg);
		dispatchToJsp("TFAPrompt.jsp");
	}

	private void checkSecondFactor() {
		HttpSession s = request.getSession();
		String login = (String) s.getAttribute("tfaLogin");
		// No pending login, for example after an expired session, sends the user back to the login
		// page.
		if (login == null) {
			showLogin(null);
			return;
		}
		TFAType type = (TFAType) s.getAttribute("tfaType");
		TFAValidator v = TwoFactorAuthManager.getInstance().getValidator(type);
		TFAValidatorResults result = v.validateTFA(request, login, (String) s.getAttribute("tfaData"), request.getParameter("pin"));
		if (result == TFAValidatorResults.pass) {
			// The level was stored as an Integer by askSecondFactorOrFinish and is unboxed here.
			finish(login, (Integer) s.getAttribute("tfaLevel"), TwoFactorAuthState.tfaPass);
			return;
		}
		worker.setTwoFactorState(TwoFactorAuthState.tfaFail);
		LoggingFW.log(LoggingFW.WARN, this, "Failed second factor for " + login + " from " + request.getRemoteAddr() + ": " + result);
		// A wrong code keeps the pending state so the user can try again. An error or a missing
		// address drops the pending state and starts over at the login page.
		if (result == TFAValidatorResults.fail) {
			showPrompt(type, "The code is not correct.");
			return;
		}
		clearPending(s);
		showLogin(result == TFAValidatorResults.missing ? "No address is configured for the login code."
				: "The login code could not be checked.");
	}

	private static void clearPending(HttpSession s) {
		s.removeAttribute("tfaLogin");
		s.removeAttribute("tfaLevel");
		s.removeAttribute("tfaType");
		s.removeAttribute("tfaData");
	}

	private void finish(String login, int level, TwoFactorAuthState state) {
		// Clearing the pending state first means a later st=tfa request cannot finish this login
		// again.
		clearPending(request.getSession());
		worker.setLabel(login);
		worker.setAccessLevel(level);
		worker.setTwoFactorState(state);
		LoggingFW.log(LoggingFW.INFO, this, login + " logged in from " + request.getRemoteAddr());
		String next = (String) request.getSession().getAttribute("nextLink");
		request.getSession().removeAttribute("nextLink");
		if (next == null) {
			// With context path "/x" and the default controller path "app", the redirect goes to
			// "/x/app".
			next = request.getContextPath() + "/" + StaticConfig.getInstance().getControllerPath();
		}
		try {
			response.sendRedirect(next);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.WARN, this, "Unable to redirect after login. " + e.getMessage());
		}
	}

	/**
	 * Makes a code that logs the user in without a password until it expires or the password changes.
	 * @param password the account's password as SecurityManager.getPassword returns it
	 * @param expiry time in ms after which the code is refused, -1 for never
	 * @throws VelroniaException if the account has no password
	 */
	public static String createCode(String login, String password, long expiry) throws VelroniaException {
		if (login == null || password == null || password.length() == 0) {
			throw new VelroniaException("No password is stored for " + login);
		}
		// Example: expiry -1 and login "ann" give the body "-1|ann". The code is then "-1|ann|"
		// plus the signature, Base64url-encoded without padding.
		String body = expiry + "|" + login;
		return Base64.getUrlEncoder().withoutPadding().encodeToString((body + "|" + sign(body, password)).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the login of a valid, unexpired code, or null
	 */
	static String checkCode(String code) {
		try {
			String s = new String(Base64.getUrlDecoder().decode(code.trim()), StandardCharsets.UTF_8);
			// The first '|' ends the expiry and the last starts the signature, which is Base64url
			// and has no '|'. So a login that contains '|' still reads back whole.
			int i = s.indexOf('|'), j = s.lastIndexOf('|');
			long expiry = Long.parseLong(s.substring(0, i));
			String login = s.substring(i + 1, j);
			String password = SecurityManager.getInstance().getPassword(login);
			// An expiry of -1 never runs out. An unknown login has no credential and is refused.
			if (password == null || (expiry != -1 && expiry < System.currentTimeMillis())) {
				return null;
			}
			// The body before the last '|' is signed again with the current credential and
			// compared with the signature in the code.
			return sign(s.substring(0, j), password).equals(s.substring(j + 1)) ? login : null;
		} catch (RuntimeException e) {
			// Bad Base64, a missing '|' or an expiry that is not a number all end up here as null.
			return null;
		}
	}

	private static String sign(String body, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// The key is the stored credential string, so any change of salt or hash changes every
			// signature.
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("HmacSHA256 is not available", e);
		}
	}
}
