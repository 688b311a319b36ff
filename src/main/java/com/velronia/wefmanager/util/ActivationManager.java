package com.velronia.wefmanager.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.wefmanager.bean.ResourceDirector;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Activation of a stored serial number with the maker's server. Only a stored serial number that
 * SerialValidator accepts needs it, so there is nothing to activate while none is stored.
 */
public final class ActivationManager {

	private static final ActivationManager instance = new ActivationManager();

	private boolean activated = false;

	private ActivationManager() {
	}

	public static ActivationManager getInstance() {
		return instance;
	}

	public boolean needsActivation() {
		String sn = AppConfig.getInstance().getStringValue("sn");
		if (activated || sn.trim().length() == 0) {
			return false;
		}
		return new SerialValidator().validate(sn, AppConfig.getInstance().getStringValue("company")) > 0;
	}

	/** Asks the maker's server to activate the stored serial number; it must answer "activated". */
	public synchronized void activate() {
		if (!needsActivation()) {
			LoggingFW.log(LoggingFW.INFO, this, "Nothing to activate: no accepted serial number is stored.");
			return;
		}
		String url = ResourceDirector.getInstance().getServiceUrl("activate") + "&sn="
				+ URLEncoder.encode(AppConfig.getInstance().getStringValue("sn"), StandardCharsets.UTF_8);
		try {
			String answer = GeneralUtil.fetchUrl(url, 15000).trim();
			activated = answer.equals("activated");
			if (!activated) {
				LoggingFW.log(LoggingFW.ERROR, this, "Activation refused: " + answer);
			}
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to reach the activation server. " + e.getMessage());
		}
	}
}
