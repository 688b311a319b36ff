package com.velronia.sradef.config;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The accounts that may log in (administrators level 2, users level 1), each
 * with a salted password hash and an optional IP restriction, kept in
 * config/Security.properties as login=level|ipRestriction|salt:hash. Logins
 * that no account knows are passed to the security delegate.
 */
public final class SecurityManager {

	/** Another authority (e.g. Active Directory) that can vouch for a login. */
	public interface Delegate {
		/** @return 1 if the login and password are valid, -1 otherwise */
		int authenticate(String login, String password);
	}

	private static SecurityManager instance = null;

	private final File file;
	private final Properties accounts;
	private Delegate delegate;

	private SecurityManager() {
		file = new File(StaticConfig.getInstance().getConfigFolder() + "Security.properties");
		accounts = StaticConfig.load(file);
	}

	public static synchronized SecurityManager getInstance() {
		if (instance == null) {
			instance = new SecurityManager();
		}
		return instance;
	}

	public void setSecurityDelegate(Delegate d) {
		delegate = d;
	}

	/** [level, ipRestriction, credential] of an account, or null */
	private String[] get(String login) {
		String s = accounts.getProperty(login.toLowerCase());
		return s == null ? null : s.split("\\|", 3);
	}

	private void put(String login, String level, String ip, String credential) {
		accounts.setProperty(login.toLowerCase(), level + "|" + (ip == null ? "" : ip) + "|" + credential);
	}

	/**
	 * Adds an account, or replaces the one with the same login.
	 * @param ipRestriction "" (or null) for none, or "localhost"
	 * @param level 2 administrator, 1 user
	 */
	public synchronized void addUser(String login, String password, String ipRestriction, int level) {
		put(login, String.valueOf(level), ipRestriction, hash(password, null));
	}

	public synchronized void removeUser(String login) {
		if (login != null) {
			accounts.remove(login.toLowerCase());
		}
	}

	/** Gives an account a new login, keeping its level, IP restriction and password. */
	public synchronized void renameUser(String oldLogin, String newLogin) {
		String[] a = get(oldLogin);
		if (a != null) {
			accounts.remove(oldLogin.toLowerCase());
			put(newLogin, a[0], a[1], a[2]);
		}
	}

	/**
	 * Changes the password of an account.
	 * @param oldPassword checked unless it is empty
	 * @return false if the account does not exist or the old password is wrong
	 */
	public synchronized boolean alterPwd(String login, String newPassword, String oldPassword) {
		String[] a = get(login);
		if (a == null || (oldPassword != null && oldPassword.length() > 0 && !matches(oldPassword, a[2]))) {
			return false;
		}
		put(login, a[0], a[1], hash(newPassword, null));
		return true;
	}

	/**
	 * @return the account's IP restriction, "" if none or no account
	 */
	public synchronized String getIPRestriction(String login) {
		String[] a = get(login);
		return a == null ? "" : a[1];
	}

	public synchronized void alterIPRestriction(String login, String ipRestriction) {
		String[] a = get(login);
		if (a != null) {
			put(login, a[0], ipRestriction, a[2]);
		}
	}

	/**
	 * @return the stored credential (salt and hash) of the account, or null; it changes with the password
	 */
	public synchronized String getPassword(String login) {
		String[] a = get(login);
		return a == null ? null : a[2];
	}

	/**
	 * Checks a login.
	 * @param remoteAddr the client's address, checked against the account's IP restriction
	 * @return the account's level (the delegate's logins are level 1), or -1 if refused
	 */
	public int authenticate(String login, String password, String remoteAddr) {
		if (password == null || login.length() == 0) {
			return -1;
		}
		String[] a;
		synchronized (this) {
			a = get(login);
		}
		if (a != null && matches(password, a[2])) {
			if (!ipAllowed(a[1], remoteAddr)) {
				LoggingFW.log(LoggingFW.WARN, this, "Login " + login + " is not allowed from " + remoteAddr);
				return -1;
			}
			return Integer.parseInt(a[0]);
		}
		Delegate d = delegate;
		if (d != null && d.authenticate(login, password) > 0) {
			return 1;
		}
		return -1;
	}

	/**
	 * @return the account's level if it exists and may log in from remoteAddr, else -1
	 */
	public synchronized int getLevel(String login, String remoteAddr) {
		String[] a = get(login);
		return a != null && ipAllowed(a[1], remoteAddr) ? Integer.parseInt(a[0]) : -1;
	}

	private static boolean ipAllowed(String restriction, String addr) {
		if (!restriction.equals("localhost")) {
			return true;
		}
		try {
			return InetAddress.getByName(addr).isLoopbackAddress();
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean matches(String password, String credential) {
		int i = credential.indexOf(':');
		return i > 0 && hash(password, credential.substring(0, i)).equals(credential);
	}

	/** @return "salt:hash" (PBKDF2 with SHA-256), with a new salt when salt is null */
	private static String hash(String password, String salt) {
		try {
			if (salt == null) {
				byte[] b = new byte[16];
				new SecureRandom().nextBytes(b);
				salt = Base64.getEncoder().encodeToString(b);
			}
			KeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 20000, 256);
			byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return salt + ":" + Base64.getEncoder().encodeToString(h);
		} catch (Exception e) {
			throw new IllegalStateException("Password hashing is not available", e);
		}
	}

	/**
	 * Writes the accounts to config/Security.properties.
	 */
	public synchronized void saveConfig() {
		try {
			StaticConfig.save(accounts, file, "Accounts");
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to save " + file + ". " + e.getMessage());
		}
	}
}
