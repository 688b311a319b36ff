/*
 * Drives the web application over HTTP as the administrator and as ordinary users: the setup
 * wizard step by step, adding, renaming and removing users, folder mappings, home folders,
 * login-URL codes and two-factor settings. Most tests start from admin(), which registers the
 * administrator directly with the security manager and then logs in. They post the same form
 * fields the pages send, often through saveUser. They then check both the returned HTML and the
 * state kept by UserManager, AppConfig and the files under config/. One server started in start()
 * serves every test, so tests that change InitialSetupComplete or userHomeRoot set them back.
 */
package com.velronia.wefmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.TFARecord;
import com.velronia.sradef.config.TwoFactorAuthManager;
import com.velronia.sradef.handler.SimpleLoginHandler;
import com.velronia.testutil.TestServer;
import com.velronia.testutil.TestServer.Browser;
import com.velronia.testutil.TestServer.Page;
import com.velronia.wefmanager.users.UserFolder;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The setup wizard, users, folders, logins, login URLs, two-factor settings. */
class UsersTest {

	/**
	 * Used both by the wizard's step 3 and by admin(), so both paths log in with the same
	 * password.
	 */
	static final String ADMIN_PW = "Adm1n-pw";

	@BeforeAll
	static void start() throws Exception {
		// The server must be running before the set calls below change its configuration;
		// userHomeRoot then gets a fresh temporary folder so user homes are created there.
		TestServer.start();
		// what the setup wizard stores; set here too since test classes run in any order
		TestServer.set("userHomeRoot", Files.createTempDirectory("homes").toString());
		TestServer.set("publicIPForUrl", "127.0.0.1");
	}

	/** A browser logged in as the administrator (the account the wizard's step 3 makes). */
	static Browser admin() {
		// Adding the account on every call lets the login below succeed in any test order, even
		// when the wizard has not run.
		com.velronia.sradef.config.SecurityManager.getInstance().addUser("admin", ADMIN_PW, "", 2);
		Browser b = new Browser();
		// 302 is an accepted login being redirected; a refused login shows the page again with
		// 200.
		assertEquals(302, b.post("app", "operation", "login", "login", "admin", "password", ADMIN_PW).status);
		return b;
	}

	/**
	 * Returns only the status: 302 for an accepted login, 200 when the login page comes back.
	 */
	static int login(Browser b, String login, String pw) {
		return b.post("app", "operation", "login", "login", login, "password", pw).status;
	}

	/**
	 * A null oldLogin saves a new user (modifyUser=false, oldLogin equal to the new login, empty
	 * homePath); otherwise the existing user is edited and his current home path is sent back.
	 * Example: saveUser(a, "bob", ..., "bobby", ...) renames bob to bobby.
	 */
	static Page saveUser(Browser a, String oldLogin, String fullName, String login, String pw, String email) {
		return a.post("app", "operation", "mngUsers", "st", "saveUser", "modifyUser", String.valueOf(oldLogin != null),
				"oldLogin", oldLogin == null ? login : oldLogin, "fullName", fullName, "login", login, "password", pw,
				"email", email, "quota", "0", "homePath",
				oldLogin == null ? "" : UserManager.getInstance().fetchUserByLogin(oldLogin).getHomePath()); // as the form shows it
	}

	@Test
	void setupWizardToLoggedInAdmin() throws Exception {
		Browser b = new Browser();
		try {
			// Each step is recognised by a field of the form it shows: the step2 button, then
			// password1, adminEmail and homeFolder.
			assertTrue(b.get("app?operation=setup").body.contains("value=\"step2\""));
			assertTrue(b.post("app", "operation", "setup", "st", "step2").body.contains("name=\"password1\""));
			Page p = b.post("app", "operation", "setup", "st", "step3", "password1", ADMIN_PW, "password2", "other");
			assertTrue(p.body.contains("do not match"), "a mismatch is refused");
			// With both passwords equal the wizard moves on to the email step.
			p = b.post("app", "operation", "setup", "st", "step3", "password1", ADMIN_PW, "password2", ADMIN_PW);
			assertTrue(p.body.contains("name=\"adminEmail\""));
			// a domain the handler knows without an MX lookup
			p = b.post("app", "operation", "setup", "st", "step4", "adminEmail", "boss@gmail.com");
			assertTrue(p.body.contains("smtp.gmail.com") && p.body.contains("587"), p.body);
			// SMTP goes to loopback port 2525 with no login or security; only the saved values are
			// checked afterwards.
			p = b.post("app", "operation", "setup", "st", "step5", "smtpServerHost", "127.0.0.1", "smtpServerPort", "2525",
					"smtpUser", "", "smtpPassword", "", "security", "None");
			assertTrue(p.body.contains("name=\"homeFolder\""));
			String homes = Files.createTempDirectory("homes").toString();
			p = b.post("app", "operation", "setup", "st", "saveHomeDomain", "homeFolder", homes, "preHostName", "127.0.0.1");
			assertTrue(p.body.contains("value=\"saveUpnp\""), "the firewall step (its stand-in finds no router)");
			p = b.post("app", "operation", "setup", "st", "saveUpnp");
			assertTrue(p.body.contains("<a href='http://"), "the connection URL: " + p.body);
			// The choices must reach the properties file on disk, not only memory.
			String saved = Files.readString(Path.of("config/AppConfig.properties"));
			assertTrue(saved.contains("InitialSetupComplete=true") && saved.contains("smtpServer=127.0.0.1")
					&& saved.contains("adminEmail=boss@gmail.com"), saved);
			// The folder given to saveHomeDomain replaces the one start() set.
			assertEquals(homes, AppConfig.getInstance().getStringValue("userHomeRoot"));

			// The administrator made in step 3 can log in, and with setup complete the setup
			// operation shows the configuration page instead of the wizard.
			assertEquals(302, login(b, "admin", ADMIN_PW));
			assertTrue(b.get("app?operation=setup").body.contains("id=\"sharedFolderList\""), "after the setup: config");
		} finally {
			// the server is shared: leave it as a new installation for the other test classes
			AppConfig.getInstance().setConfigValue("InitialSetupComplete", "false");
		}
	}

	@Test
	void addModifyRemoveUsersThenUserLogsIn() throws Exception {
		// Two distinct folders, so each user's mapping can be recognised by its folder name in the
		// list.
		Path shared = Files.createTempDirectory("shared"), proj = Files.createTempDirectory("proj");
		Browser a = admin();
		assertTrue(a.get("app?operation=mngUsers&st=addUser").body.contains("name=\"login\""));
		saveUser(a, null, "Ann One", "ann", "ann-pw1", "ann@example.com");
		saveUser(a, null, "Bob Two", "bob", "bob-pw1", "");
		// ann gets read and write on shared, bob read only on proj.
		a.post("app", "operation", "mngUsers", "st", "associateFolderToUser", "ul", "ann", "folderName", shared.toString(),
				"read", "1", "write", "1");
		a.post("app", "operation", "mngUsers", "st", "associateFolderToUser", "ul", "bob", "folderName", proj.toString(), "read", "1");
		Page p = a.get("app?operation=mngUsers&filter=");
		assertTrue(p.body.contains(shared.getFileName().toString()) && p.body.contains(proj.getFileName().toString()), p.body);

		// One save both renames bob to bobby and changes his password.
		saveUser(a, "bob", "Bob Two", "bobby", "bob-pw2", "");
		saveUser(a, null, "Cy", "cy", "cy-pw", "");
		java.lang.reflect.Field loaded = UserManager.class.getDeclaredField("instance");
		loaded.setAccessible(true);
		loaded.set(null, null); // as a restart does: the user list is read again from its store
		// cy was saved after the rename and is still found once the manager is rebuilt, so saving
		// reaches the store.
		assertTrue(UserManager.getInstance().fetchUserByLogin("cy") != null, "an added user is kept");
		a.get("app?operation=mngUsers&st=removeUser&ul=ann");
		p = a.get("app?operation=mngUsers");
		// Matching between > and < keeps ann inside other text, or bob inside bobby, from
		// counting.
		assertFalse(p.body.contains(">ann<"));
		assertTrue(p.body.contains(">bobby<") && !p.body.contains(">bob<"));

		UserHolder bobby = UserManager.getInstance().fetchUserByLogin("bobby");
		assertEquals(1, bobby.getFolderMappings().size(), "the renamed user and his folder are kept");
		assertTrue(bobby.getHomeDirectory() != null, "a home folder under userHomeRoot");
		String store = Files.readString(Path.of("config/Users.properties"));
		// The store file itself must hold a value bobby, no line ending in =ann, and proj's folder
		// name.
		assertTrue(store.contains("=bobby") && !store.contains("=ann\n") && store.contains(proj.getFileName().toString()));

		// 200 means the login page came back: ann is removed and bobby's first password no longer
		// works.
		assertEquals(200, login(new Browser(), "ann", "ann-pw1"), "a removed user cannot log in");
		assertEquals(200, login(new Browser(), "bobby", "bob-pw1"), "the old password is gone");
		Browser u = new Browser();
		assertEquals(302, login(u, "bobby", "bob-pw2"));
		// A plain user opening app lands in the explorer, and his mngUsers page lacks the Add a
		// user control.
		assertTrue(u.get("app").body.contains("id=\"explorer\""), "Home sends a user to explore");
		assertFalse(u.get("app?operation=mngUsers").body.contains("Add a user"), "users do not manage users");
	}

	@Test
	void emptyLoginOrPasswordIsRefused() {
		Browser a = admin();
		// A blank login and a blank password are each refused with their own message, and the
		// refused user is not created.
		assertTrue(saveUser(a, null, "No Login", "", "pw", "").body.contains("Login email cannot be null"));
		assertTrue(saveUser(a, null, "Dave", "dave", "", "").body.contains("Password cannot be null"));
		assertEquals(null, UserManager.getInstance().fetchUserByLogin("dave"));
		// Asking to modify an unknown login answers with a message rather than an error page.
		assertTrue(a.get("app?operation=mngUsers&st=modifyUser&ul=nobody").body.contains("User not found"));
	}

	@Test
	void mappingsToggleAndGoAndHomesAreAssigned() throws Exception {
		Browser a = admin();
		String root = AppConfig.getInstance().getStringValue("userHomeRoot");
		// The root is emptied only while gus is saved, so he gets no home folder, then restored so
		// assignHomeDir must place his home under it.
		TestServer.set("userHomeRoot", "");
		saveUser(a, null, "Gus", "gus", "gus-pw", "");
		TestServer.set("userHomeRoot", root);
		UserHolder gus = UserManager.getInstance().fetchUserByLogin("gus");
		assertEquals(null, gus.getHomeDirectory());
		assertTrue(a.get("app?operation=mngUsers&st=assignHomeDir").body.contains("<b>Success: </b>"));
		assertTrue(gus.getHomeDirectory() != null && gus.getHomePath().startsWith(root));

		a.post("app", "operation", "mngUsers", "st", "associateFolderToUser", "ul", "gus", "folderName",
				Files.createTempDirectory("gus").toString(), "read", "1");
		UserFolder uf = (UserFolder) gus.getFolderMappings().get(0);
		// ix=0 picks the first mapping of gus and ft=w its write flag: it started read-only, so
		// afterwards read and write are both set and includeFolders stays off.
		a.get("app?operation=mngUsers&st=toggle&ix=0&ft=w&ul=gus");
		assertTrue(uf.isAllowRead() && uf.isAllowWrite() && !uf.isIncludeFolders());
		// The same index removes the only mapping.
		a.get("app?operation=mngUsers&st=removeFMapping&ix=0&ul=gus");
		assertTrue(gus.getFolderMappings().isEmpty());
		assertTrue(a.get("app?operation=mngUsers&st=quota").body.contains("Not available"), "quotas need a higher licence");
	}

	@Test
	void loginUrlCodeWorksUntilThePasswordChanges() throws Exception {
		Browser a = admin();
		saveUser(a, null, "Carl", "carl", "carl-pw", "");
		Page p = a.get("app?operation=mngUsers&st=loginUrl&ul=carl");
		// Takes the ucode value of the never-expiring URL, up to the next quote or &.
		Matcher m = Pattern.compile("id=\"neverExpires\" value=\"[^\"]*ucode=([^\"&]+)\"").matcher(p.body);
		assertTrue(m.find(), p.body);
		String code = m.group(1);
		assertEquals(302, new Browser().get("app?operation=login&ucode=" + code).status);
		// Changing every A to B and appending x gives a forged code, refused with 200.
		assertEquals(200, new Browser().get("app?operation=login&ucode=" + code.replace('A', 'B') + "x").status, "forged");
		// createCode builds a code from carl's current stored password with 1000L as its last
		// argument, which the login must treat as expired.
		String expired = SimpleLoginHandler.createCode("carl", com.velronia.sradef.config.SecurityManager.getInstance().getPassword("carl"), 1000L);
		assertEquals(200, new Browser().get("app?operation=login&ucode=" + expired).status, "expired");
		// The code is built from the password, so saving a new one makes the earlier code fail.
		saveUser(a, "carl", "Carl", "carl", "carl-pw2", "");
		assertEquals(200, new Browser().get("app?operation=login&ucode=" + code).status, "refused after a new password");
	}

	@Test
	void twoFactorSettingsAreSaved() {
		Browser a = admin();
		saveUser(a, null, "Erin", "erin", "erin-pw", "");
		Browser u = new Browser();
		assertEquals(302, login(u, "erin", "erin-pw"));
		// erin sets up email as her own second factor while logged in; the page confirms and shows
		// the address again.
		Page p = u.post("app", "operation", "tfa", "st", "save", "tfaType", "email", "email", "erin@example.com", "enabled2TF", "true");
		assertTrue(p.body.contains("Configuration saved") && p.body.contains("value=\"erin@example.com\""), p.body);
		TFARecord r = TwoFactorAuthManager.getInstance().getRecord("erin");
		assertTrue(r.isActive());

		// d2fa sets disabledUntil to a future time; e2fa resets it to 0.
		a.get("app?operation=mngUsers&st=d2fa&ul=erin");
		assertTrue(r.getDisabledUntil() > System.currentTimeMillis(), "suspended for a while");
		a.get("app?operation=mngUsers&st=e2fa&ul=erin");
		assertEquals(0, r.getDisabledUntil());

		// without an Enterprise licence the login asks for no second factor
		assertEquals(302, login(new Browser(), "erin", "erin-pw"));

		p = u.post("app", "operation", "tfa", "st", "save", "tfaType", "totp", "enabled2TF", "true");
		assertTrue(p.body.contains("otpauth://totp/"), p.body);
		String secret = TwoFactorAuthManager.getInstance().getRecord("erin").getTfaData();
		assertTrue(p.body.contains(secret), "the TOTP page shows the new secret");
	}
}
