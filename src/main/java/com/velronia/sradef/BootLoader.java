package com.velronia.sradef;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the web server: embedded Tomcat on AppConfig httpPort (and httpPort2
 * when set, on httpIP when set) with htdocs/webapps/ROOT as the root web application, then runs
 * the application's start class, wefmanager.Ignition, and returns.
 */
public final class BootLoader {

	private static Tomcat tomcat;

	private BootLoader() {
	}

	public static void main(String[] args) {
		AppConfig config = AppConfig.getInstance();
		try {
			if (config.addConfigValue("httpPort", "8080", AppConfig.TYPE_INT)) {
				config.saveConfig();
			}
			start(config);
		} catch (InvalidInputException | LifecycleException e) {
			LoggingFW.log(LoggingFW.ERROR, "BootLoader", "Unable to start the web server. " + e.getMessage(), e);
			throw new IllegalStateException("Unable to start the web server", e);
		}
		new com.velronia.wefmanager.Ignition().run();
		LoggingFW.log(LoggingFW.INFO, "BootLoader", "Server started on port " + config.getIntValue("httpPort", 8080));
	}

	private static synchronized void start(AppConfig config) throws LifecycleException {
		Tomcat t = new Tomcat();
		t.setBaseDir(new File(StaticConfig.getInstance().getDataFolder(), "tomcat").getAbsolutePath());
		t.setPort(config.getIntValue("httpPort", 8080));
		t.getConnector();
		if (config.getIntValue("httpPort2", 0) > 0) {
			Connector second = new Connector();
			second.setPort(config.getIntValue("httpPort2", 0));
			t.getService().addConnector(second);
		}
		String ip = config.getStringValue("httpIP").trim();
		for (Connector c : t.getService().findConnectors()) {
			if (ip.length() > 0) {
				c.setProperty("address", ip);
			}
		}
		File root = new File(StaticConfig.getInstance().getWebRootDir(true), "webapps/ROOT");
		Context ctx = t.addWebapp("", root.getAbsolutePath());
		// The program's jars hold no web fragments or tag libraries; scanning them only costs time
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		t.start();
		tomcat = t;
	}
}
