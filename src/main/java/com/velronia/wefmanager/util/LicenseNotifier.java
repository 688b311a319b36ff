package com.velronia.wefmanager.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.util.VersionManager;
import com.velronia.wefmanager.bean.ResourceDirector;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells the maker's server, in the background, about a licensed installation (its serial number,
 * build and the host it is reached at); type 0 is "a new version was offered". Without a stored
 * serial number nothing is sent.
 */
public final class LicenseNotifier {

	private static final LicenseNotifier instance = new LicenseNotifier();

	private LicenseNotifier() {
	}

	public static LicenseNotifier getInstance() {
		return instance;
	}

	public void send(HttpServletRequest request, int type) {
		String sn = AppConfig.getInstance().getStringValue("sn");
		if (sn.trim().length() == 0) {
			return;
		}
		final String url = ResourceDirector.getInstance().getServiceUrl("licNotify") + "&t=" + type + "&b="
				+ VersionManager.getInstance().getBuildNumber() + "&sn=" + URLEncoder.encode(sn, StandardCharsets.UTF_8)
				+ "&h=" + URLEncoder.encode(String.valueOf(request.getServerName()), StandardCharsets.UTF_8);
		new Thread(() -> {
			try {
				GeneralUtil.fetchUrl(url, 15000);
			} catch (VelroniaException e) {
				LoggingFW.log(LoggingFW.WARN, LicenseNotifier.class, "Licence notice not delivered. " + e.getMessage());
			}
		}, "LicenseNotifier").start();
	}
}
