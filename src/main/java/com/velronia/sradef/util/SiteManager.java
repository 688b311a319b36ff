package com.velronia.sradef.util;

import com.velronia.sradef.config.StaticConfig;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Multi-site support. When the installation is host based, a request belongs to
 * the site named after the host it was sent to, if htdocs/webapps/ROOT/profiles/&lt;host&gt;
 * exists; any other host addresses all sites.
 */
public final class SiteManager {

	private static final SiteManager instance = new SiteManager();

	private SiteManager() {
	}

	public static SiteManager getInstance() {
		return instance;
	}

	/**
	 * @return the name of the request's site, or "" if it addresses all sites
	 */
	public String getSiteName(HttpServletRequest req) {
		if (!StaticConfig.getInstance().isHostBased()) {
			return "";
		}
		String host = req.getServerName().toLowerCase();
		return siteExists(host) ? host : "";
	}

	public boolean isAllSites(HttpServletRequest req) {
		return getSiteName(req).length() == 0;
	}

	public boolean siteExists(String siteName) {
		return new File(StaticConfig.getInstance().getWebRootDir(false) + "/webapps/ROOT" + getSiteFolder(siteName)).isDirectory();
	}

	/**
	 * @return the site's folder under webapps/ROOT, with a leading "/"
	 */
	public String getSiteFolder(String siteName) {
		return "/profiles/" + siteName;
	}

	/**
	 * @return the prefix of the site's pages ("/profiles/&lt;site&gt;/"), or "" for all sites
	 */
	public String getSitePath(HttpServletRequest req) {
		String site = getSiteName(req);
		return site.length() == 0 ? "" : getSiteFolder(site) + "/";
	}

	/**
	 * @return the site's resources (images, styles) folder relative to webapps/ROOT, or ""
	 */
	public String getResourceFolder(HttpServletRequest req) {
		String site = getSiteName(req);
		return site.length() == 0 ? "" : "profiles/" + site + "/resources/";
	}

	/**
	 * @return the site's download folder relative to webapps/ROOT, or ""
	 */
	public String getDownloadFolder(HttpServletRequest req) {
		String site = getSiteName(req);
		return site.length() == 0 ? "" : "profiles/" + site + "/dnload/";
	}

	/**
	 * @return the path of the site's own styles.css, or "" if it has none
	 */
	public String getCustomStyleSheet(HttpServletRequest req) {
		String folder = getResourceFolder(req);
		File f = new File(StaticConfig.getInstance().getWebRootDir(false) + "/webapps/ROOT/" + folder + "styles.css");
		return folder.length() > 0 && f.exists() ? f.getPath() : "";
	}

	/**
	 * @return the client's user agent and the host it addressed, for the visitor log
	 */
	public String getClientInfo(HttpServletRequest req) {
		return req.getHeader("user-agent") + " @" + req.getServerName();
	}
}
