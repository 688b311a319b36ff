package com.velronia.wefmanager.util;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;

/**
 * The folder for the program's temporary work files: system property velronia.temp.dir, else
 * &lt;dataFolder&gt;tmp. initialize() creates it, empties what the last run left and sets the
 * property so that TempFileManager uses it.
 */
public final class TaskDir {

	private static File dir = null;

	private TaskDir() {
	}

	public static synchronized void initialize() {
		String s = System.getProperty("velronia.temp.dir");
		dir = new File(s != null && s.length() > 0 ? s : StaticConfig.getInstance().getDataFolder() + "tmp").getAbsoluteFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			LoggingFW.log(40000, TaskDir.class, "Unable to create the task folder " + dir);
		}
		GeneralUtil.cleanDirectory(dir);
		System.setProperty("velronia.temp.dir", dir.getPath());
	}

	public static synchronized File getDirectory() {
		if (dir == null) {
			initialize();
		}
		return dir;
	}
}
