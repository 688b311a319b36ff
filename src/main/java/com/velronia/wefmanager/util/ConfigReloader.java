package com.velronia.wefmanager.util;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.sradef.config.AppConfig;
import com.velronia.wefmanager.util.firewall.UpnpManager;

/**
 * Applies the saved settings that take effect without a restart: the HTTP proxy, the UPnP port
 * mappings (useUPnP) and the enabled loggers. start() does it in the background, reload() at once.
 */
public class ConfigReloader extends Thread {

	public ConfigReloader() {
		super("ConfigReloader");
		setDaemon(true);
	}

	@Override
	public void run() {
		reload();
	}

	public void reload() {
		AppConfig cfg = AppConfig.getInstance();
		String host = cfg.getStringValue("httpProxyHost").trim();
		int port = cfg.getIntValue("httpProxyPort", 0);
		if (host.length() > 0 && port > 0) {
			GeneralUtil.setProxy(host, port, -1, "", cfg.getStringValue("httpProxyUser"), cfg.getStringValue("httpProxyPassword"));
		}
		if (cfg.getBooleanValue("useUPnP")) {
			UpnpManager.getInstance().checkStatus();
		}
		LoggerManager.getInstance().setEnabledLoggers(cfg.getIntValue("enabledLoggers", 255));
	}
}
