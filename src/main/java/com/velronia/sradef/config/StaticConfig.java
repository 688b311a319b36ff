package com.velronia.sradef.config;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings of the installation's layout, read from config/StaticConfig.properties
 * (every key is optional): dataFolder, webRootDir, controllerPath,
 * operationFilterClass, hostBased, dynamicPages, rdbmsEnabled, patchesRootUrl.
 */
public final class StaticConfig {

	private static final String CONFIG_FOLDER = "config" + File.separator;

	private static StaticConfig instance = null;

	private final Properties props = load(new File(CONFIG_FOLDER + "StaticConfig.properties"));
	private String applicationTitle = props.getProperty("applicationTitle", "");

	private StaticConfig() {
	}

	/**
	 * @return the properties kept in the file; none if it does not exist or cannot be read
	 */
	static Properties load(File f) {
		Properties p = new Properties();
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				LoggingFW.log(LoggingFW.ERROR, "StaticConfig", "Unable to read " + f + ". " + e.getMessage());
			}
		}
		return p;
	}

	/**
	 * Writes the properties to the file, making its folder if needed.
	 */
	static void save(Properties p, File f, String comment) throws IOException {
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, comment);
		}
	}

	public static synchronized StaticConfig getInstance() {
		if (instance == null) {
			instance = new StaticConfig();
		}
		return instance;
	}

	/**
	 * @return the configuration folder, ending with a separator
	 */
	public String getConfigFolder() {
		return CONFIG_FOLDER;
	}

	/**
	 * @return the data folder, ending with a separator
	 */
	public String getDataFolder() {
		String s = props.getProperty("dataFolder", "data");
		return s.endsWith("/") || s.endsWith(File.separator) ? s : s + File.separator;
	}

	/**
	 * @param abs true for the absolute path
	 * @return the folder that holds webapps/ROOT, without a trailing separator
	 */
	public String getWebRootDir(boolean abs) {
		String s = props.getProperty("webRootDir", "htdocs");
		return abs ? new File(s).getAbsolutePath() : s;
	}

	/**
	 * @return the path FrontController is mapped to, without slashes
	 */
	public String getControllerPath() {
		return props.getProperty("controllerPath", "app");
	}

	public String getOperationFilterClass() {
		return props.getProperty("operationFilterClass", "");
	}

	public boolean isHostBased() {
		return Boolean.parseBoolean(props.getProperty("hostBased", "false"));
	}

	public boolean isDynamicPages() {
		return Boolean.parseBoolean(props.getProperty("dynamicPages", "false"));
	}

	public boolean isRdbmsEnabled() {
		return Boolean.parseBoolean(props.getProperty("rdbmsEnabled", "false"));
	}

	/**
	 * @return the maker's download site for patches and resources, ending with "/"
	 */
	public String getPatchesRootUrl() {
		String s = props.getProperty("patchesRootUrl", "http://www.vendor.example/patches/");
		return s.endsWith("/") ? s : s + "/";
	}

	public String getApplicationTitle() {
		return applicationTitle;
	}

	public void setApplicationTitle(String title) {
		applicationTitle = title;
	}
}
