/*
 * Drives the configuration and advanced configuration pages over HTTP as a logged-in
 * administrator. Each test then checks the returned HTML, the saved properties file and live
 * singletons such as AppConfig and SecurityManager. Every test runs against the one shared server
 * that start brings up, so settings saved by one test stay in place for the next, and some tests
 * put them back at the end. Outside services are started on dynamic ports inside a test and
 * stopped in its finally block: a GreenMail SMTP server and an UnboundID in-memory LDAP directory.
 */
package com.velronia.wefmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.velronia.sradef.config.AppConfig;
import com.velronia.testutil.TestServer;
import com.velronia.testutil.TestServer.Browser;
import com.velronia.testutil.TestServer.Page;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The configuration and advanced configuration pages. */
class ConfigTest {

	@BeforeAll
	static void start() {
		TestServer.start();
	}

	/**
	 * Reads the properties file the config page writes, relative to the working directory, so
	 * assertions see what was persisted and not only what the page echoes.
	 */
	static String saved() throws Exception {
		return Files.readString(Path.of("config/AppConfig.properties"));
	}

	/**
	 * Posts a form to the config operation; the rest of the arguments are field names and values
	 * in alternating order.
	 */
	static Page config(Browser a, String... nameValues) {
		return a.post("app?operation=config", nameValues);
	}

	static Page saveSmtp(Browser a, String host, int port) {
		return config(a, "st", "saveSmtp", "adminEmail", "boss@example.com", "smtpServer", host, "smtpPort", String.valueOf(port),
				"smtpUser", "", "smtpPassword", "", "smtpSecurity", "None");
	}

	@Test
	void portsAreCheckedSavedAndShown() throws Exception {
		Browser a = UsersTest.admin();
		assertTrue(a.get("app?operation=config").body.contains("id=\"sharedFolderList\""));
		// The second port comes from freePort, so no other listener holds it when it is saved.
		String port = String.valueOf(TestServer.port()), second = String.valueOf(TestServer.freePort());
		// 70000 is above the highest TCP port, 65535, so the save is refused with the integer
		// message.
		Page p = config(a, "st", "saveBasic", "httpPort", "70000", "httpPort2", "0", "httpPortSSL", "0");
		assertTrue(p.body.contains("must be a valid integer"));
		// A valid save answers that the new ports wait for a restart.
		p = config(a, "st", "saveBasic", "httpPort", port, "httpPort2", second, "httpPortSSL", "0");
		assertTrue(p.body.contains("until SynaMan is restarted"), p.body);
		assertTrue(a.get("app?operation=config&st=main").body.contains("name=\"httpPort2\" value=\"" + second + "\""));
		assertTrue(saved().contains("httpPort2=" + second));
		// Sets the second port back to 0 so later tests do not find the extra port in the saved
		// file.
		config(a, "st", "saveBasic", "httpPort", port, "httpPort2", "0", "httpPortSSL", "0");
	}

	@Test
	void smtpIsSavedAndTheTestMailArrives() throws Exception {
		// Port 0 with dynamicPort lets GreenMail pick a free port, which is read back with
		// getSmtp().getPort().
		GreenMail gm = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		gm.start();
		try {
			Browser a = UsersTest.admin();
			int port = gm.getSmtp().getPort();
			assertTrue(saveSmtp(a, "127.0.0.1", port).body.contains("saved successfully"));
			Page p = a.get("app?operation=config&st=main");
			assertTrue(p.body.contains("value=\"boss@example.com\"") && p.body.contains("value=\"" + port + "\""));
			assertTrue(saved().contains("smtpPort=" + port));

			// The testsmtp step sends a mail to the administrator address through the settings
			// just saved.
			p = a.get("app?operation=config&st=testsmtp");
			assertTrue(p.body.contains("sent successfully"), p.body);
			// Delivery is asynchronous, so the test waits up to 5000 ms for one message.
			assertTrue(gm.waitForIncomingEmail(5000, 1));
			MimeMessage m = gm.getReceivedMessages()[0];
			assertEquals("boss@example.com", m.getAllRecipients()[0].toString());
		} finally {
			gm.stop();
		}
	}

	@Test
	void securityAndProxyAreSaved() throws Exception {
		// Fully qualified because, without an import, the simple name SecurityManager means
		// java.lang.SecurityManager.
		com.velronia.sradef.config.SecurityManager sm = com.velronia.sradef.config.SecurityManager.getInstance();
		Browser a = UsersTest.admin();
		// The assertion requires the disableCsrf box to have no checked attribute after its value.
		assertTrue(a.get("app?operation=config&st=main").body.contains("name=\"disableCsrf\" value=\"true\" >"),
				"a new install has cross-site request protection on");
		// restrictAdminToLocalhost becomes the IP restriction localhost for admin.
		// alertInvalidPassword is left out of the form, so it comes back unchecked.
		Page p = config(a, "st", "saveSecurity", "adminPassword", UsersTest.ADMIN_PW, "restrictAdminToLocalhost", "true",
				"blockIP", "true");
		assertTrue(p.body.contains("name=\"restrictAdminToLocalhost\" value=\"true\" checked"), p.body);
		assertEquals("localhost", sm.getIPRestriction("admin"));
		assertFalse(p.body.contains("name=\"alertInvalidPassword\" value=\"true\" checked"));
		// A fresh Browser still gets the 302 login redirect because the test client connects from
		// this machine.
		assertEquals(302, UsersTest.login(new Browser(), "admin", UsersTest.ADMIN_PW), "this computer may log in");
		// Posting without restrictAdminToLocalhost clears the restriction to an empty string, so
		// it does not carry into later tests.
		config(a, "st", "saveSecurity", "blockIP", "true");
		assertEquals("", sm.getIPRestriction("admin"));

		// The proxy host and port point at the port TestServer reserves for proxying, and the form
		// must echo that port back.
		String proxyPort = String.valueOf(TestServer.proxyPort());
		p = config(a, "st", "saveHttpProxy", "httpProxyHost", "127.0.0.1", "httpProxyPort", proxyPort, "httpProxyUser", "",
				"httpProxyPassword", "");
		assertTrue(p.body.contains("name=\"httpProxyPort\" value=\"" + proxyPort + "\""));
	}

	@Test
	void advancedSmtpRefusesALoopThenRestartsTheInboundServer() throws Exception {
		Browser a = UsersTest.admin();
		// out serves as the outgoing smart-host port and in as the new inbound listener port.
		int out = TestServer.freePort(), in = TestServer.freePort();
		saveSmtp(a, "127.0.0.1", out);
		// The inbound port is the last value in the form, so it can be swapped in place for the
		// second post.
		String[] form = { "operation", "advConfig", "st", "saveSmtp", "inboundSmtpBindingIP", "", "inboundSmtpPort2", "0",
				"inboundSmtpPortSSL", "0", "minEmailSizeForSmtp", "5mb", "expDate4SmtpLink", "7", "authDelegateEncType", "0",
				"authDelegateHost", "", "authDelegatePort", "0", "xeamsIP", "", "useSmartHost", "true", "inboundSmtpPort", String.valueOf(out) };
		// An inbound port equal to the outgoing smart-host port would hand mail back to the same
		// server, so the save is refused with the loop message.
		Page p = a.post("app", form);
		assertTrue(p.body.contains("infinite loop"), p.body);
		// Only the inbound port value changes; every other field is posted again unchanged.
		form[form.length - 1] = String.valueOf(in);
		p = a.post("app", form);
		assertTrue(p.body.contains("Values saved successfully") && p.body.contains("value=\"" + in + "\""), p.body);
		// Connecting shows that the inbound SMTP server is listening on the new port right after
		// the save.
		try (Socket s = new Socket("127.0.0.1", in)) {
			assertTrue(s.isConnected(), "the inbound SMTP service listens on the new port");
		}
		assertTrue(a.get("app?operation=advConfig").body.contains("name=\"inboundSmtpPort\" size=\"5\" value=\"" + in + "\""));
	}

	@Test
	void activeDirectorySettingsAndBaseDnFromTheServer() throws Exception {
		InMemoryDirectoryServerConfig c = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the listener pick a free port, which is read back with getListenPort.
		c.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// what an Active Directory root DSE names
		c.setCustomRootDSEAttributes(List.of(new Attribute("defaultNamingContext", "dc=example,dc=com")));
		InMemoryDirectoryServer ds = new InMemoryDirectoryServer(c);
		ds.startListening();
		try {
			Browser a = UsersTest.admin();
			String host = "127.0.0.1:" + ds.getListenPort();
			// adBaseDN is sent blank, so the fbdn step below must find it from the directory
			// itself.
			Page p = a.post("app", "operation", "advConfig", "st", "saveAD", "adHost", host, "adDomain", "example.com",
					"adBaseDN", "", "adMemberOf", "");
			assertTrue(p.body.contains("value=\"" + host + "\""));
			assertEquals("example.com", AppConfig.getInstance().getStringValue("adDomain"));
			// fbdn lists the base DN read from the directory at adHost, which comes from the
			// defaultNamingContext set on the root entry above.
			p = a.get("app?operation=advConfig&st=fbdn");
			assertTrue(p.body.contains("<li>dc=example,dc=com</li>"), p.body);
		} finally {
			// true also closes any connections still open.
			ds.shutDown(true);
		}
	}

	@Test
	void plexUsersAreAddedAndRemoved() {
		Browser a = UsersTest.admin();
		// The user must exist first, because addPlex with an unknown login is refused with Invalid
		// user.
		UsersTest.saveUser(a, null, "Pat", "pat", "pat-pw", "");
		Page p = a.post("app", "operation", "advConfig", "st", "addPlex", "login", "pat");
		assertTrue(p.body.contains("<li>pat "), p.body);
		assertTrue(a.post("app", "operation", "advConfig", "st", "addPlex", "login", "nobody").body.contains("Invalid user"));
		// Removal is a GET with the login in the query string.
		p = a.get("app?operation=advConfig&st=delPlex&login=pat");
		assertFalse(p.body.contains("<li>pat "));
	}

	@Test
	void siblingSharesWithACommonPrefixAreBothListed() throws Exception {
		Browser a = UsersTest.admin();
		// proj-2 starts with the text proj, so comparing paths by string prefix would hide one of
		// them. proj/sub sits inside proj.
		Path base = Files.createTempDirectory("sib"), proj = Files.createDirectory(base.resolve("proj")),
				proj2 = Files.createDirectory(base.resolve("proj-2"));
		UsersTest.saveUser(a, null, "Sib", "sib", "sib-pw", "");
		// Each folder is associated with read access for sib, including the nested proj/sub, so
		// nesting can be checked.
		for (Path f : new Path[] { proj, proj2, Files.createDirectory(proj.resolve("sub")) }) {
			a.post("app", "operation", "mngUsers", "st", "associateFolderToUser", "ul", "sib", "folderName", f.toString(), "read", "1");
		}
		String body = a.get("app?operation=config").body;
		assertTrue(body.contains("<li>" + proj + "</li>") && body.contains("<li>" + proj2 + "</li>"), body);
		// Only top-level shares are listed, so proj/sub is covered by proj and has no line of its
		// own.
		assertFalse(body.contains("<li>" + proj.resolve("sub") + "</li>"), "a nested share is not listed");
	}

	@Test
	void advancedSmtpShowsAnInvalidDelegationPort() {
		Browser a = UsersTest.admin();
		// The current inbound port is posted back unchanged, so the delegation port is the only
		// bad field.
		Page p = a.post("app", "operation", "advConfig", "st", "saveSmtp", "inboundSmtpBindingIP", "", "inboundSmtpPort",
				AppConfig.getInstance().getStringValue("inboundSmtpPort", "0"), "inboundSmtpPort2", "0", "inboundSmtpPortSSL", "0",
				"minEmailSizeForSmtp", "5mb", "expDate4SmtpLink", "7", "authDelegateEncType", "0", "authDelegateHost", "",
				"authDelegatePort", "abc", "xeamsIP", "", "useSmartHost", "false");
		// abc is not a number, so the page shows the numeric check message.
		assertTrue(p.body.contains("must be a valid numeric value"), p.body);
	}
}
