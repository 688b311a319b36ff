package com.velronia.sradef.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.sradef.config.StaticConfig;

/**
 * The program's version, and the check for a newer build: the maker's site
 * answers {@link StaticConfig#getPatchesRootUrl()} + "LatestBuild.txt" with the
 * number of its latest build.
 */
public final class VersionManager {

	private static final VersionManager instance = new VersionManager();

	private String majorVersion = "";
	private String minorVersion = "";
	private int buildNumber;

	private VersionManager() {
	}

	public static VersionManager getInstance() {
		return instance;
	}

	public void setMajorVersion(String v) {
		majorVersion = v;
	}

	public void setMinorVersion(String v) {
		minorVersion = v;
	}

	public void setBuildNumber(int b) {
		buildNumber = b;
	}

	public int getBuildNumber() {
		return buildNumber;
	}

	/**
	 * @return "major.minor (build n)"
	 */
	public String getVersion() {
		return majorVersion + "." + minorVersion + " (build " + buildNumber + ")";
	}

	/**
	 * @return true if the maker's site names a build newer than this one
	 * @throws VelroniaException if the site cannot be reached or answers something else
	 */
	public boolean checkForNewVersion() throws VelroniaException {
		String s = GeneralUtil.fetchUrl(StaticConfig.getInstance().getPatchesRootUrl() + "LatestBuild.txt", 10000).trim();
		try {
			return Integer.parseInt(s) > buildNumber;
		} catch (NumberFormatException e) {
			throw new VelroniaException("Version check failed: " + e.getMessage(), e);
		}
	}
}
