package com.velronia.wefmanager.users;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.wefmanager.bean.NotificationBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * <p><code>UserManager</code> holds the end-users, the shared folders and the mappings between
 * them, and keeps them in <code>Users.properties</code> in the config folder. Passwords are
 * kept by <code>sradef.config.SecurityManager</code>, which the login checks.</p>
 */
public final class UserManager {

	/** Login of the template user; it never logs in and gets a random password */
	public static String templateUserName = "template";

	/** Password given for users that an external directory (AD) authenticates */
	private static final String AD_PASSWORD = "AD_PWD";

	private static UserManager instance;

	private final List<UserHolder> users = new ArrayList<UserHolder>();
	private final List<FolderHolder> folders = new ArrayList<FolderHolder>();
	private final File store;

	private UserManager() {
		store = new File(StaticConfig.getInstance().getConfigFolder() + "Users.properties");
		load();
	}

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * @return the user with this login (case ignored), or null
	 */
	public synchronized UserHolder fetchUserByLogin(String login) {
		if (login == null) {
			return null;
		}
		for (UserHolder uh : users) {
			if (login.equalsIgnoreCase(uh.getLogin())) {
				return uh;
			}
		}
		return null;
	}

	/**
	 * @return every user, sorted by login
	 */
	public List<UserHolder> getUsers() {
		return users;
	}

	/**
	 * @return every shared folder
	 */
	public List<FolderHolder> getFolders() {
		return folders;
	}

	/**
	 * @return the folders that every user may read or write
	 */
	public synchronized List<FolderHolder> getPublicFolders() {
		List<FolderHolder> list = new ArrayList<FolderHolder>();
		for (FolderHolder fh : folders) {
			if (fh.isPublicRead() || fh.isPublicWrite()) {
				list.add(fh);
			}
		}
		return list;
	}

	public synchronized boolean isPublicFolder(String pk) {
		FolderHolder fh = findFolder(pk);
		return fh != null && (fh.isPublicRead() || fh.isPublicWrite());
	}

	synchronized FolderHolder findFolder(String pk) {
		for (FolderHolder fh : folders) {
			if (fh.getPkNameNeverNull().equals(pk)) {
				return fh;
			}
		}
		return null;
	}

	/**
	 * Returns the folder with key <code>pk</code>; for a user, "SYNAMAN_USER_HOME" is the user's
	 * home folder. Without a user (the administrator associating a folder), <code>pk</code> may
	 * also be the path of a directory: the shared folder of that path is returned, and created
	 * (not yet saved) when there is none.
	 */
	public synchronized FolderHolder fetchFolderByPk(String pk, UserHolder user) {
		if (pk == null) {
			return null;
		}
		if (user != null && pk.equals("SYNAMAN_USER_HOME")) {
			return user.getFolderHolderForHome();
		}
		FolderHolder fh = findFolder(pk);
		if (fh != null || user != null || !new File(pk).isDirectory()) {
			return fh;
		}
		String path = new File(pk).getAbsolutePath();
		for (FolderHolder f : folders) {
			if (new File(f.getPath()).getAbsolutePath().equals(path)) {
				return f;
			}
		}
		String name = new File(path).getName().length() == 0 ? path : new File(path).getName();
		String key = name;
		for (int i = 2; findFolder(key) != null; i++) {
			key = name + " (" + i + ")";
		}
		fh = new FolderHolder();
		fh.setPkName(key);
		fh.setSharedName(key);
		fh.setPath(path);
		folders.add(fh);
		return fh;
	}

	/**
	 * Returns the home folder for <code>login</code> under config <code>userHomeRoot</code>,
	 * creating it when <code>create</code> is true; null when no root is configured.
	 */
	public String calculateHomeDirectoryPath(String login, boolean create) {
		String root = AppConfig.getInstance().getStringValue("userHomeRoot", "").trim();
		if (root.length() == 0) {
			return null;
		}
		File home = new File(root, login.trim());
		if (create && !home.isDirectory() && !home.mkdirs()) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to create home folder " + home.getAbsolutePath());
		}
		return home.getAbsolutePath();
	}

	public void addOrModifyUser(String fullName, String oldLogin, String login, String password, String ipRestriction,
			int browserType, String homePath, String quota) {
		addOrModifyUser(fullName, oldLogin, login, password, ipRestriction, null, browserType, homePath, quota);
	}

	/**
	 * Adds the user, or modifies the user whose login is <code>oldLogin</code>. A non-blank
	 * password (other than the directory marker) becomes the user's login password; a renamed
	 * user keeps its password. The change is saved.
	 */
	public synchronized void addOrModifyUser(String fullName, String oldLogin, String login, String password,
			String ipRestriction, String email, int browserType, String homePath, String quota) {
		login = login.trim();
		UserHolder uh = fetchUserByLogin(oldLogin == null ? login : oldLogin);
		if (uh == null) {
			uh = new UserHolder();
			users.add(uh);
		}
		uh.setFullName(fullName);
		uh.setLogin(login);
		uh.setEmail(email);
		uh.setBrowserType(browserType);
		uh.setHomePath(homePath);
		uh.setQuota(quota);
		Collections.sort(users);
		save();

		if (AD_PASSWORD.equals(password)) {
			return;
		}
		com.velronia.sradef.config.SecurityManager sm = com.velronia.sradef.config.SecurityManager.getInstance();
		if (oldLogin != null && !oldLogin.equalsIgnoreCase(login)) {
			if (password == null || password.length() == 0) {
				sm.renameUser(oldLogin, login);
			} else {
				sm.removeUser(oldLogin);
			}
		}
		if (password != null && password.length() > 0) {
			sm.addUser(login, password, ipRestriction, 1);
		}
		sm.saveConfig();
	}

	/**
	 * Removes the user and its login; <code>saveNow</code> also saves the user list.
	 */
	public synchronized void removeUser(String login, boolean saveNow) {
		UserHolder uh = fetchUserByLogin(login);
		if (uh == null) {
			return;
		}
		users.remove(uh);
		com.velronia.sradef.config.SecurityManager.getInstance().removeUser(uh.getLogin());
		com.velronia.sradef.config.SecurityManager.getInstance().saveConfig();
		if (saveNow) {
			save();
		}
	}

	/**
	 * Gives every user without a home folder (except the template) one under userHomeRoot.
	 *
	 * @return how many users got a home folder
	 */
	public synchronized int assignHomeDirectoryToEveryUser() {
		int count = 0;
		for (UserHolder uh : users) {
			if ((uh.getHomePath() == null || uh.getHomePath().trim().length() == 0)
					&& !uh.getLogin().equalsIgnoreCase(templateUserName)) {
				String home = calculateHomeDirectoryPath(uh.getLogin(), true);
				if (home == null) {
					return count;
				}
				uh.setHomePath(home);
				count++;
			}
		}
		return count;
	}

	/**
	 * Calculates the disk usage of every user in a background thread.
	 */
	public void calculateDiskUsageForEveryOne() {
		Thread t = new Thread(new DiskCalculator(this));
		t.setDaemon(true);
		t.start();
	}

	void runDiskCalculator() {
		List<UserHolder> copy;
		synchronized (this) {
			copy = new ArrayList<UserHolder>(users);
		}
		for (UserHolder uh : copy) {
			uh.calculateDiskUsage();
		}
	}

	/**
	 * Writes users, folders and mappings to the store file.
	 */
	public synchronized void save() {
		Properties p = new Properties();
		for (int i = 0; i < folders.size(); i++) {
			FolderHolder fh = folders.get(i);
			String k = "folder." + i + ".";
			p.setProperty(k + "pk", fh.getPkNameNeverNull());
			p.setProperty(k + "name", fh.getSharedName() == null ? fh.getPkNameNeverNull() : fh.getSharedName());
			p.setProperty(k + "path", fh.getPath());
			p.setProperty(k + "publicRead", String.valueOf(fh.isPublicRead()));
			p.setProperty(k + "publicWrite", String.valueOf(fh.isPublicWrite()));
			for (int j = 0; j < fh.getNotifications().size(); j++) {
				NotificationBean nb = (NotificationBean) fh.getNotifications().get(j);
				p.setProperty(k + "notify." + j, (nb.isUpload() ? "u:" : "d:") + nb.getEmail());
			}
		}
		for (int i = 0; i < users.size(); i++) {
			UserHolder uh = users.get(i);
			String k = "user." + i + ".";
			p.setProperty(k + "login", uh.getLogin());
			put(p, k + "fullName", uh.getFullName());
			put(p, k + "email", uh.getEmail());
			put(p, k + "homePath", uh.getHomePath());
			put(p, k + "quota", uh.getQuota());
			p.setProperty(k + "browserType", String.valueOf(uh.getBrowserType()));
			p.setProperty(k + "plex", String.valueOf(uh.isPlex()));
			List maps = uh.getFolderMappings();
			for (int j = 0; j < maps.size(); j++) {
				UserFolder uf = (UserFolder) maps.get(j);
				p.setProperty(k + "folder." + j, (uf.isAllowRead() ? "r" : "-") + (uf.isAllowWrite() ? "w" : "-")
						+ (uf.isIncludeFolders() ? "f" : "-") + uf.getSharedFolderNamePk());
			}
		}
		store.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(store)) {
			p.store(out, "Users, shared folders and folder mappings");
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to save users to " + store + ". " + e.getMessage(), e);
		}
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	private void load() {
		if (!store.isFile()) {
			return;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(store)) {
			p.load(in);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to read users from " + store + ". " + e.getMessage(), e);
			return;
		}
		for (int i = 0; p.getProperty("folder." + i + ".pk") != null; i++) {
			String k = "folder." + i + ".";
			FolderHolder fh = new FolderHolder();
			fh.setPkName(p.getProperty(k + "pk"));
			fh.setSharedName(p.getProperty(k + "name"));
			fh.setPath(p.getProperty(k + "path"));
			fh.setPublicRead(Boolean.parseBoolean(p.getProperty(k + "publicRead")));
			fh.setPublicWrite(Boolean.parseBoolean(p.getProperty(k + "publicWrite")));
			String n;
			for (int j = 0; (n = p.getProperty(k + "notify." + j)) != null; j++) {
				fh.getNotifications().add(new NotificationBean(n.substring(2), n.startsWith("u:")));
			}
			folders.add(fh);
		}
		for (int i = 0; p.getProperty("user." + i + ".login") != null; i++) {
			String k = "user." + i + ".";
			UserHolder uh = new UserHolder();
			uh.setLogin(p.getProperty(k + "login"));
			uh.setFullName(p.getProperty(k + "fullName"));
			uh.setEmail(p.getProperty(k + "email"));
			uh.setHomePath(p.getProperty(k + "homePath"));
			uh.setQuota(p.getProperty(k + "quota", "-1"));
			uh.setBrowserType(Integer.parseInt(p.getProperty(k + "browserType", "0")));
			uh.setPlex(Boolean.parseBoolean(p.getProperty(k + "plex")));
			String m;
			for (int j = 0; (m = p.getProperty(k + "folder." + j)) != null; j++) {
				UserFolder uf = new UserFolder();
				uf.setAllowRead(m.charAt(0) == 'r');
				uf.setAllowWrite(m.charAt(1) == 'w');
				uf.setIncludeFolders(m.charAt(2) == 'f');
				uf.setSharedFolderNamePk(m.substring(3));
				uh.getFolderMappings().add(uf);
			}
			users.add(uh);
		}
		Collections.sort(users);
	}
}
