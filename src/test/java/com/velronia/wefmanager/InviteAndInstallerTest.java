/*
 * Builds invitation link ids the way the server decrypts them and drives the invite pages with
 * anonymous browsers. It then checks the created user, the login and the mail sent to the
 * administrator. The instance name inst-12, set before all tests, is the one a valid link must
 * carry. Links for another instance, with a past expiry or for an existing login are refused. A
 * separate test runs the service installer's main with a temporary service.properties and captures
 * what it prints to standard out.
 */
package com.velronia.wefmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.velronia.testutil.TestServer;
import com.velronia.testutil.TestServer.Browser;
import com.velronia.testutil.TestServer.Page;
import com.velronia.wefmanager.installer.SynaManServiceInstaller;
import com.velronia.wefmanager.users.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Invitations and the service installer's command line. */
class InviteAndInstallerTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		// Links made with id("inst-12", ...) match this value, while the foreign-instance case
		// uses another name.
		TestServer.set("fuse", "inst-12");
	}

	/**
	 * An invitation link id as the maker makes it: hex of "instance|expiry|notify|email" encrypted as
	 * AntUtil.decrypt reads it (Base64 of a 12-byte IV and the AES/GCM text, key = SHA-256 of the key text).
	 */
	private static String id(String instance, long expiry, String email) throws Exception {
		byte[] iv = new byte[12];
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		// The AES key is the 32-byte SHA-256 digest of the key text, giving AES-256, and the GCM
		// tag is 128 bits.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(
				"INVITE-KEY-PLACEHOLDER".getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, iv));
		// The plain text is instance|expiry|1|email, where the 1 is the notify flag and the expiry
		// is in epoch milliseconds.
		byte[] ct = c.doFinal((instance + "|" + expiry + "|1|" + email).getBytes(StandardCharsets.UTF_8));
		// The IV is placed in front of the cipher text so the reader can split it off. The whole
		// is Base64 encoded and then hex encoded for the id query parameter.
		String text = Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + ct.length).put(iv).put(ct).array());
		return HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void invitationCreatesUserAndMailsAdministrator() throws Exception {
		GreenMail smtp = TestServer.mailServer();
		try {
			TestServer.set("adminEmail", "boss@example.com");
			Browser b = new Browser();
			// An expiry one minute ahead keeps the link valid for the whole test.
			Page p = b.get("app?operation=invite&id=" + id("inst-12", System.currentTimeMillis() + 60000, "Newbie@example.com"));
			assertTrue(p.body.contains("Newbie@example.com") && p.body.contains("name=\"pwd1\""), p.body);
			// Mismatched passwords are refused before any user is created.
			assertTrue(b.post("app", "operation", "invite", "st", "ca", "uName", "New Bie", "pwd1", "Nb-pass1", "pwd2", "x")
					.body.contains("do not match"));
			b.post("app", "operation", "invite", "st", "ca", "uName", "New Bie", "pwd1", "Nb-pass1", "pwd2", "Nb-pass1");
			// The account is found by the lower-case address, and the next line logs in with the
			// mixed-case one.
			assertNotNull(UserManager.getInstance().fetchUserByLogin("newbie@example.com"));
			assertEquals(302, UsersTest.login(new Browser(), "Newbie@example.com", "Nb-pass1"));
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			assertEquals("A new user [Newbie@example.com] created", smtp.getReceivedMessages()[0].getSubject());
		} finally {
			smtp.stop();
		}
	}

	@Test
	void expiredForeignAndExistingInvitationsAreRefused() throws Exception {
		long later = System.currentTimeMillis() + 60000;
		UserManager.getInstance().addOrModifyUser("Had One", null, "had@example.com", "Hd-pass12", "", 0, null, "-1");
		Browser b = new Browser();
		// An expiry 1000 ms after the epoch is long past.
		assertTrue(b.get("app?operation=invite&id=" + id("inst-12", 1000, "late@example.com")).body.contains("Link Expired"));
		// A link for another instance does not show the password form.
		assertTrue(!b.get("app?operation=invite&id=" + id("other-instance", later, "x@example.com")).body
				.contains("pwd1"));
		assertTrue(b.get("app?operation=invite&id=" + id("inst-12", later, "Had@example.com")).body.contains("An account already exists"));
		// 0a1b is valid hex but not a decryptable id, so no form appears.
		assertTrue(!b.get("app?operation=invite&id=0a1b").body.contains("pwd1"));
		assertNull(UserManager.getInstance().fetchUserByLogin("late@example.com"));
	}

	@Test
	void installLinesPrinted() throws Exception {
		Path lib = Files.createTempDirectory("lib");
		Files.createFile(lib.resolve("app.jar"));
		Path props = Path.of("config/service.properties");
		// Backslashes become slashes because a properties file reads a backslash as an escape.
		Files.writeString(props, "lib.folder.path=" + lib.toString().replace('\\', '/') + "\nservice.name=FileSrv\njvm.max.memory=512m\n");
		// System.out is swapped for a buffer so the printed lines can be checked, and it is
		// restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(o, true));
			SynaManServiceInstaller.main(new String[] { "-dri" });
			SynaManServiceInstaller.main(new String[] { "-dru" });
		} finally {
			System.setOut(out);
			// The properties file is deleted so no other test picks it up.
			Files.delete(props);
		}
		String s = o.toString();
		// The install output names the service, the jar found in lib as the classpath, the start
		// class and the -Xmx taken from jvm.max.memory.
		assertTrue(s.contains("//IS//FileSrv") && s.contains("--Classpath=" + lib.resolve("app.jar").toAbsolutePath())
				&& s.contains("--StartClass=com.velronia.wefmanager.installer.ServerService") && s.contains(";-Xmx512m"), s);
		// The -dru run prints the //DS// line for the same service name.
		assertTrue(s.contains("//DS//FileSrv"), s);
	}
}
