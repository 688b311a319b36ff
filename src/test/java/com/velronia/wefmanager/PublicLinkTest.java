package com.velronia.wefmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.velronia.ajaxfe.LoggedInUser;
import com.velronia.ajaxfe.server.FileManager;
import com.velronia.testutil.TestServer;
import com.velronia.testutil.TestServer.Browser;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Public links made in the explorer, mailed, listed, removed and opened without a login. */
class PublicLinkTest {
	/**
	 * The mount point name of the user's home, passed as the root of every link.
	 */
	private static final String HOME = "SYNAMAN_USER_HOME$";
	private static LoggedInUser user;
	private static GreenMail smtp;

	@BeforeAll
	static void start() throws Exception {
		user = new LoggedInUser("petra", "petra@example.com");
		smtp = TestServer.mailServer();
		// The link message uses this address, and link's pattern matches it.
		TestServer.set("privateIPForUrl", "127.0.0.1");
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	/** Makes a link in the explorer (the dialog's values) and answers its URL, relative to the server. */
	private static String link(String folder, String[] files, boolean upload, String email, String cc, String password, boolean notify) throws Exception {
		new File(user.home, folder).mkdirs();
		HttpServletRequest req = user.request();
		// Answers an HTML message that holds the link's href, or an error text such as the
		// invalid-address one.
		String msg = FileManager.getInstance().generatePublicLink(req, HOME, "/" + folder, files, upload, 7, false, "Rita", email, cc,
				"Files for you", "See you", password, notify);
		// Captures the part after host and port, for example app?operation=pubopp followed by the
		// id parameter.
		Matcher m = Pattern.compile("href=\"http://127.0.0.1:" + TestServer.port() + "/([^\"]+)\"").matcher(msg);
		assertTrue(m.find(), msg);
		return m.group(1);
	}

	private static void write(String path, String content) throws Exception {
		File f = new File(user.home, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), content);
	}

	private static Message lastMail() {
		MimeMessage[] all = smtp.getReceivedMessages();
		// The newest message; an empty server fails here with an index error.
		return all[all.length - 1];
	}

	@Test
	void downloadLinkIsMailedAndServesItsFiles() throws Exception {
		write("pub/a.txt", "alpha");
		write("pub/b.txt", "beta");
		String url = link("pub", new String[] { "a.txt", "b.txt" }, false, "rita@example.com", "carl@example.com", "", false);
		// Two messages arrive: one to the end user and one to the cc address.
		assertTrue(smtp.waitForIncomingEmail(5000, 2), "to the end user and the cc");
		Message mail = lastMail();
		assertEquals("Files for you", mail.getSubject());
		// An HTML body may hold the URL with & escaped as &amp;, so both forms are accepted.
		assertTrue(GreenMailUtil.getBody(mail).contains(url.replace("&", "&amp;")) || GreenMailUtil.getBody(mail).contains(url));
		// The id after id= must be stored in PublicLinks.dat.
		assertTrue(Files.readString(new File("config/PublicLinks.dat").toPath()).contains(url.substring(url.indexOf("id=") + 3)));

		Browser anyone = new Browser();
		String page = anyone.get(url).body;
		assertTrue(page.contains("a.txt") && page.contains("b.txt"), page);
		assertEquals("beta", anyone.get(url + "&st=dl&fn=b.txt").body);
		// A ../ path in fn is refused even though it leads back to the same file.
		assertTrue(anyone.get(url + "&st=dl&fn=../pub/b.txt").body.contains("not found"));
	}

	@Test
	void uploadLinkStoresTheFileAndNotifiesTheCreator() throws Exception {
		String url = link("inbox", new String[0], true, "", "", "", true);
		Browser anyone = new Browser();
		assertTrue(anyone.get(url).body.contains("multipart/form-data"));
		// Counted first because earlier tests may have left mail in the server.
		int before = smtp.getReceivedMessages().length;
		// st=up posts the file as multipart into the link's folder, inbox.
		anyone.upload(url + "&st=up", "report.txt", "from Rita".getBytes());
		assertEquals("from Rita", Files.readString(new File(user.home, "inbox/report.txt").toPath()));
		assertTrue(smtp.waitForIncomingEmail(5000, before + 1));
		// With notify true, the creator petra gets the mail.
		assertEquals("petra@example.com", lastMail().getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(lastMail()).contains("report.txt"));
	}

	@Test
	void listedLinkCanBeRemoved() throws Exception {
		String url = link("gone", new String[0], true, "", "", "", false);
		String id = url.substring(url.indexOf("id=") + 3);
		String list = user.get("app?operation=publicLinks").body;
		assertTrue(list.contains(id), list);
		// After removal the same URL answers as missing or expired.
		user.get("app?operation=publicLinks&st=removeLink&id=" + id);
		assertTrue(new Browser().get(url).body.contains("does not exist or has expired"));
	}

	@Test
	void addressWithSchemeButNoPortGetsTheServerPort() throws Exception {
		String oldPublic = com.velronia.sradef.config.AppConfig.getInstance().getStringValue("publicIPForUrl", "");
		// An address with a scheme but no port gets the server port added, so link's pattern still
		// matches.
		TestServer.set("privateIPForUrl", "http://127.0.0.1");
		TestServer.set("publicIPForUrl", "http://localhost");
		try {
			link("scheme", new String[0], true, "", "", "", false); // asserts the local URL's port
			assertTrue(user.get("app?operation=publicLinks").body.contains("http://localhost:" + TestServer.port() + "/app?operation=pubopp"));
		} finally {
			// Restores both addresses for the tests that follow.
			TestServer.set("privateIPForUrl", "127.0.0.1");
			TestServer.set("publicIPForUrl", oldPublic);
		}
	}

	@Test
	void badAddressIsRefusedAndPasswordIsAsked() throws Exception {
		// The address is checked before any link is made, and the call returns the error text
		// instead of HTML.
		String msg = FileManager.getInstance().generatePublicLink(user.request(), HOME, "/", new String[] { "x" }, false, 7, false, "R",
				"not-an-email", "", "", "", "", false);
		assertEquals("End user's email does not appear to be a valid email address. Cannot proceed.", msg);

		write("locked/l.txt", "l");
		String url = link("locked", new String[] { "l.txt" }, false, "", "", "s3cret", false);
		Browser anyone = new Browser();
		assertTrue(anyone.get(url).body.contains("name=\"pwd\""));
		String id = url.substring(url.indexOf("id=") + 3);
		// The password is posted to pubopp with the id. A wrong one is refused and the right one
		// shows the file list.
		assertTrue(anyone.post("app", "operation", "pubopp", "id", id, "pwd", "wrong").body.contains("Incorrect password"));
		assertTrue(anyone.post("app", "operation", "pubopp", "id", id, "pwd", "s3cret").body.contains("l.txt"));
		// After the right password, the same browser can download the file.
		assertEquals("l", anyone.get(url + "&st=dl&fn=l.txt").body);
	}
}
