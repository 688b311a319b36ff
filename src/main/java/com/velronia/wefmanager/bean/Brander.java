package com.velronia.wefmanager.bean;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;
import java.io.IOException;

/**
 * Branding: one file (the one Home deletes below licence level 2) whose first line is the
 * explorer title. Without it the application's own title is used.
 */
public final class Brander {

	private static Brander instance = null;

	private final File brandingFile = new File(GeneralUtil.unscramble("sws.cm`qAlnsrtb/fmhcm`qa"));
	private String title = "";

	private Brander() {
	}

	public static synchronized Brander getInstance() {
		if (instance == null) {
			instance = new Brander();
		}
		return instance;
	}

	/** The folder that holds the branding file. */
	public File getBrandingFolder() {
		return brandingFile.getAbsoluteFile().getParentFile();
	}

	/** Reads the branding file (again). */
	public synchronized void init(boolean reload) {
		title = "";
		if (brandingFile.isFile()) {
			try {
				title = GeneralUtil.readFile(brandingFile).trim().split("\n", 2)[0].trim();
			} catch (IOException e) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to read " + brandingFile + ". " + e.getMessage());
			}
		}
	}

	/** The branded title, else the application title, else "File Explorer". */
	public String getExplorerTitle() {
		if (title.length() > 0) {
			return title;
		}
		String s = StaticConfig.getInstance().getApplicationTitle();
		return s == null || s.length() == 0 ? "File Explorer" : s;
	}

	/** Loads the branding at start; the branding holds no image of its own. */
	public void initializeImage() {
		init(true);
	}
}
