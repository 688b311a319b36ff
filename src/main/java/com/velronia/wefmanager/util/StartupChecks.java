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
		for (String s : new String[] { StaticConfig.getInstance().getConfigFolder(), StaticConfig.getInstance().getDataFolder() }) {
			if (!new File(s).canWrite()) {
				LoggingFW.log(LoggingFW.ERROR, this, "Folder " + new File(s).getAbsolutePath() + " is not writable; settings cannot be saved.");
			}
		}
	}
}
