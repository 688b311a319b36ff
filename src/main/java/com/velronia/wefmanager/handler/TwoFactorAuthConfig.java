package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.TFARecord;
import com.velronia.sradef.config.TFARecord.TFAType;
import com.velronia.sradef.config.TwoFactorAuthManager;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.auth.TotpValidator;

/**
 * Manages Two Factor Authentication (TFA). The configuration record is user specific. If no record exists and TFA is not
 * mandatory, then two factor authentication on this account is <b>disabled</b>.
 * 
 * @see TFARecord
 * @see TFAType
 * @see TwoFactorAuthManager
 */
public class TwoFactorAuthConfig extends SynaManHandler {

	/**
	 * With no active record, shows email type and disabled.
	 */
	private void showTfaHome() {
		TFARecord r = TwoFactorAuthManager.getInstance().getRecord(worker.getLabel());
		if (r == null || !r.isActive()) {
			// Feature is not enabled
			this.request.setAttribute("2faType", "email");
			this.request.setAttribute("enabled2TF", "false");
		} else {
			this.request.setAttribute("2faType", r.getTfaTypeAsString());
			this.request.setAttribute("2faData", r.getTfaData());
			this.request.setAttribute("enabled2TF", "true");
		}

		// This must come after the record block so mandatory mode overrides enabled2TF, even when
		// no record exists.
		if (AppConfig.getInstance().getBooleanValue("mandatory2FA")) {
			request.setAttribute("tfaMandatory", "true");
			request.setAttribute("enabled2TF", "true");
		}

		dispatchToJsp("TFAHome.jsp");
	}

	private void showTotpQrCode(TFARecord r) {

		if (r == null) {
			LoggingFW.log(LoggingFW.ERROR, this, "Wanted to display QR Code for TOTP but record is null");
			request.setAttribute("errorMsg", "Unable to display QR Code due to internal error");
			showTfaHome();
			return;
		}

		String url = TotpValidator.renderQrCode(r.getUserId(), r.getTfaData());
		request.setAttribute("uid", r.getUserId());
		request.setAttribute("scode", r.getTfaData());
		request.setAttribute("qrUrl", url);

		dispatchToJsp("TFATotp.jsp");
	}

	/**
	 * <b>dqc</b>: = Display QR Code <br>
	 * <b>aao</b>: = advanced admin options <br>
	 */
	@Override
	public boolean handle() {
		super.handle();

		// AbsSwitching state
		boolean abs = AppConfig.getInstance().getStringValue("allowBrowserSwitching", "true").equals("true");
		// Only the exact string "true" counts, and only with an Enterprise-or-higher licence.
		request.setAttribute("abs", (abs && LicBean.getInstance().isEntOrHigher() ? "true" : "false"));
		request.setAttribute("loggedInUser", worker.getLabel());

		String st = request.getParameter("st");
		if (st != null && st.equals("save")) {
			String tfaType = request.getParameter("tfaType");
			if (tfaType == null) {
				showTfaHome();
			} else {
				if (tfaType.equals("email")) {
					// Email
					String email = request.getParameter("email");
					// A checkbox that is present with any value means enabled.
					boolean tfaEnabled = request.getParameter("enabled2TF") == null ? false : true;

					if (AppConfig.getInstance().getBooleanValue("mandatory2FA")) {
						// If mandatory, then we must enforce 2FA
						tfaEnabled = true; // Enforce 2FA because mandatory mode is on.
					}

					// A blank address is accepted only when disabling.
					if (!tfaEnabled || (email != null && !email.isEmpty())) {
						if (tfaEnabled && !Mailer.isValidEmail(email)) {
							// Null check has already been made above
							request.setAttribute("errorMsg", "Email address is not valid");
							showTfaHome();
						} else {
							// Either tfa is turned off or data is valid
							TFARecord r = TwoFactorAuthManager.getInstance().getRecord(worker.getLabel());
							boolean forAdd = false;
							// A record of another type is not converted in place. When enabling, a
							// fresh record is built and passed to addRecord.
							if (r == null || r.getTfaType() != TFAType.tfaEmail) {

								if (!tfaEnabled) {
									// Disabling keeps the existing record's type and data and only
									// deactivates it.
									if (r != null) {
										r.setActive(tfaEnabled);
										TwoFactorAuthManager.getInstance().saveRecords();
									}
									// Nothing to do anymore for disabled mode
									request.setAttribute("infoMsg", "Configuration saved successfully.");
									showTfaHome();
									return true;
								}

								r = new TFARecord();
								r.setUserId(worker.getLabel());
								forAdd = true;
							}

							r.setActive(tfaEnabled);
							// This also runs when disabling, so a blank submission replaces the
							// stored address.
							r.setTfaData(email);
							r.setTfaType(TFAType.tfaEmail);

							if (forAdd) {
								TwoFactorAuthManager.getInstance().addRecord(r);
							}
							TwoFactorAuthManager.getInstance().saveRecords();
							request.setAttribute("infoMsg", "Configuration saved successfully.");
							showTfaHome();
						}
					} else {
						request.setAttribute("errorMsg", "Email address cannot be left blank");
						showTfaHome();
					}
				} else if (tfaType.equals("totp")) {
					// TOTP related checks

					boolean tfaEnabled = request.getParameter("enabled2TF") == null ? false : true;
					boolean forAdd = false;

					if (AppConfig.getInstance().getBooleanValue("mandatory2FA")) {
						tfaEnabled = true; // Enforce 2FA because mandatory mode is on.
					}

					TFARecord r = TwoFactorAuthManager.getInstance().getRecord(worker.getLabel());
					// A new secret is made only here. An existing TOTP record keeps its secret on
					// every save.
					if (r == null || r.getTfaType() != TFAType.tfaTotp) {
						LoggingFW.log(LoggingFW.INFO, this, getAllRequestParametersWithValue());
						if (!tfaEnabled) {
							if (r != null) {
								r.setActive(tfaEnabled);
								TwoFactorAuthManager.getInstance().saveRecords();
							}
							// Nothing to do anymore for disabled mode
							request.setAttribute("infoMsg", "Configuration saved successfully.");
							showTfaHome();
							return true;
						}

						// Only generate new secret code when either the record does not exist or its tfa type is not TOTP
						StringBuffer qrCodeUrl = new StringBuffer();
						String secret = TotpValidator.generateSecretWithQr(
							worker.getLabel(),
							qrCodeUrl);

						r = new TFARecord();
						r.setUserId(worker.getLabel());
						r.setTfaData(secret);
						forAdd = true;
					}

					r.setActive(tfaEnabled);
					r.setTfaType(TFAType.tfaTotp);

					if (forAdd) {
						TwoFactorAuthManager.getInstance().addRecord(r);
					}
					TwoFactorAuthManager.getInstance().saveRecords();

					// The QR page is shown even when the save disabled TFA.
					showTotpQrCode(r);

				}
			}

		} else if (st != null && st.equals("dqc")) {
			// Display QR Code
			TFARecord r = TwoFactorAuthManager.getInstance().getRecord(worker.getLabel());
			showTotpQrCode(r);
		} else if (st != null && st.equals("aao")) {
			// Advanced Admin Options
			if (worker.getAccessLevel() < 2) {
				showTfaHome();
				return true;
			}
			st = request.getParameter("st2");
			if (st != null && st.equals("save")) {
				// If the checkbox is absent, the value is false, so saving it unchecked turns
				// mandatory mode off.
				boolean mandatory = request.getParameter("mandatory") == null ? false : true;
				try {
					// If setConfigValue returns false, the key is added instead.
					if (!AppConfig.getInstance().setConfigValue("mandatory2FA", "" + (mandatory))) {
						AppConfig.getInstance().addConfigValue(
							"mandatory2FA",
							"" + (mandatory),
							AppConfig.TYPE_BOOLEAN);
					}
					AppConfig.getInstance().saveConfig();
				} catch (InvalidInputException e) {
					LoggingFW.log(
						LoggingFW.ERROR,
						this,
						"Invalid parameter type for TFA_MANDATORY. " + e.getMessage());
				}
			}
			// The value is read back from config, so the page shows what is stored, not what was
			// submitted.
			request.setAttribute("mandatory", AppConfig.getInstance().getBooleanValue("mandatory2FA")
					+ "");
			dispatchToJsp("TFAHome4Admin.jsp");
		} else {
			showTfaHome();
		}

		return true;
	}
}
