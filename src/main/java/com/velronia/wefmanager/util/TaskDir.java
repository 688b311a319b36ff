package com.velronia.wefmanager.util;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;

/**
 * The folder for the program's temporary work files: system property velronia.temp.dir, else
 * &lt;dataFolder&gt;tmp. initialize() empties what the last run left there and sets the
 * property so that TempFileManager uses it.
 */
public final class TaskDir {

	private TaskDir() {
	}

	public static void initialize() {
		String s = System.getProperty("velronia.temp.dir");
		File dir = new File(s != null && s.length() > 0 ? s : StaticConfig.getInstance().getDataFolder() + "tmp").getAbsoluteFile();
		GeneralUtil.cleanDirectory(dir);
		System.setProperty("velronia.temp.dir", dir.getPath());
	}
}
