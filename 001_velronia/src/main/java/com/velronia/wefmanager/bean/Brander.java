package com.velronia.wefmanager.bean;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Branding: the folder &lt;dataFolder&gt;branding may hold title.txt (the explorer title, first
 * line) and logo.png / logo.gif / logo.jpg, which initializeImage copies to
 * webapps/ROOT/images/brandLogo.&lt;ext&gt; for the pages.
 */
public final class Brander {

	private static final String[] LOGO_TYPES = { "png", "gif", "jpg" };

	private static Brander instance = null;

	private boolean loaded = false;
	private String title = "";

	private Brander() {
	}

	public static synchronized Brander getInstance() {
		if (instance == null) {
			instance = new Brander();
		}
		return instance;
	}

	public File getBrandingFolder() {
		return new File(StaticConfig.getInstance().getDataFolder() + "branding");
	}

	/** Reads the branding files, once or again when reload is true. */
	public synchronized void init(boolean reload) {
		if (loaded && !reload) {
			return;
		}
		title = "";
		File f = new File(getBrandingFolder(), "title.txt");
		if (f.isFile()) {
			try {
				String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
				int i = s.indexOf('\n');
				title = (i < 0 ? s : s.substring(0, i)).trim();
			} catch (IOException e) {
				LoggingFW.log(40000, this, "Unable to read " + f + ". " + e.getMessage());
			}
		}
		loaded = true;
	}

	/** The branded title, else the application title, else "File Explorer". */
	public String getExplorerTitle() {
		init(false);
		if (title.length() > 0) {
			return title;
		}
		String s = StaticConfig.getInstance().getApplicationTitle();
		return s == null || s.length() == 0 ? "File Explorer" : s;
	}

	/** Copies the branding logo to the web root's images folder, or removes a stale copy. */
	public void initializeImage() {
		File images = new File(StaticConfig.getInstance().getWebRootDir(true), "webapps/ROOT/images");
		for (String ext : LOGO_TYPES) {
			File src = new File(getBrandingFolder(), "logo." + ext);
			File dest = new File(images, "brandLogo." + ext);
			try {
				if (src.isFile()) {
					images.mkdirs();
					Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} else {
					Files.deleteIfExists(dest.toPath());
				}
			} catch (IOException e) {
				LoggingFW.log(40000, this, "Unable to place the branding logo " + dest + ". " + e.getMessage());
			}
		}
	}
}
