package com.velronia.wefmanager.util;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;

/**
 * Checks made when the home page is reached: the config and data folders must be writable; a
 * failure is logged.
 */
public class StartupChecks {

	public StartupChecks() {
		check(new File(StaticConfig.getInstance().getConfigFolder()));
		check(new File(StaticConfig.getInstance().getDataFolder()));
	}

	private void check(File dir) {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			LoggingFW.log(40000, this, "Folder " + dir.getAbsolutePath() + " is missing and cannot be created.");
		} else if (!dir.canWrite()) {
			LoggingFW.log(40000, this, "Folder " + dir.getAbsolutePath() + " is not writable; settings cannot be saved.");
		}
	}
}
