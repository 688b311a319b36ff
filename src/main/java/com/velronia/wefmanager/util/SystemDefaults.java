package com.velronia.wefmanager.util;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Applies &lt;configFolder&gt;SystemDefaults.properties: each entry becomes a system property
 * unless the command line set it already (the program reads many switches from system properties,
 * e.g. use.x-frame.options or time.in.minutes.2fa.disable). Also records the first start.
 */
public final class SystemDefaults {

	private SystemDefaults() {
	}

	public static void apply() {
		SerialValidator.recordFirstStart();
		File f = new File(StaticConfig.getInstance().getConfigFolder() + "SystemDefaults.properties");
		if (!f.isFile()) {
			return;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, SystemDefaults.class, "Unable to read " + f + ". " + e.getMessage());
			return;
		}
		for (String key : p.stringPropertyNames()) {
			if (System.getProperty(key) == null) {
				System.setProperty(key, p.getProperty(key).trim());
			}
		}
	}
}
