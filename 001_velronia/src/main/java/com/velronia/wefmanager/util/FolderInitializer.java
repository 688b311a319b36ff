package com.velronia.wefmanager.util;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.wefmanager.server.UserFileManagerServer;

import java.io.File;

/**
 * Creates the folders the program writes to: config, data, logs, the zip temp folder, file
 * comments, client applications and the users' home root when one is set.
 */
public final class FolderInitializer {

	private FolderInitializer() {
	}

	public static void initialize() {
		String data = StaticConfig.getInstance().getDataFolder();
		String home = AppConfig.getInstance().getStringValue("userHomeRoot").trim();
		File[] dirs = { new File(StaticConfig.getInstance().getConfigFolder()), new File(data), new File("logs"),
				new File(UserFileManagerServer.zipTempDirName), UserFileManagerServer.getFileCommentsDir(),
				new File(data + "clientApps"),
				home.length() > 0 ? new File(home) : null };
		for (File d : dirs) {
			if (d != null && !d.isDirectory() && !d.mkdirs()) {
				LoggingFW.log(40000, FolderInitializer.class, "Unable to create folder " + d.getAbsolutePath());
			}
		}
	}
}
