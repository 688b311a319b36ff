package com.velronia.wefmanager.util;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;

/**
 * Creates the data folder, where the program keeps its records and logs. The other folders it
 * writes to are created when first used.
 */
public final class FolderInitializer {

	private FolderInitializer() {
	}

	public static void initialize() {
		File d = new File(StaticConfig.getInstance().getDataFolder());
		if (!d.isDirectory() && !d.mkdirs()) {
			LoggingFW.log(LoggingFW.ERROR, FolderInitializer.class, "Unable to create folder " + d.getAbsolutePath());
		}
	}
}
