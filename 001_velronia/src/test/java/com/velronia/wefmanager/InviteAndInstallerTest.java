package com.velronia.wefmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velronia.testutil.TestCrypt;
import com.velronia.testutil.TestServer;
import com.velronia.testutil.TestServer.Browser;
import com.velronia.testutil.TestServer.Page;
import com.velronia.wefmanager.installer.SynaManServiceInstaller;
import com.velronia.wefmanager.users.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 12: invitations and the service installer's command line. */
class InviteAndInstallerTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		TestServer.set("fuse", "inst-12");
	}

	/** An invitation link id as the maker makes it: hex of the encrypted "instance|expiry|notify|email". */
	private static String id(String instance, long expiry, String email) throws Exception {
		byte[] b = TestCrypt.encrypt(instance + "|" + expiry + "|1|" + email, "INVITE-KEY-PLACEHOLDER").getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	@Test
	void invitationCreatesUserAndMailsAdministrator() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		smtp.start();
		try {
			TestServer.set("smtpServer", "127.0.0.1");
			TestServer.set("smtpPort", String.valueOf(smtp.getSmtp().getPort()));
			TestServer.set("smtpSecurity", "None");
			TestServer.set("smtpUser", "");
			TestServer.set("adminEmail", "boss@example.com");
			Browser b = new Browser();
			Page p = b.get("app?operation=invite&id=" + id("inst-12", System.currentTimeMillis() + 60000, "Newbie@example.com"));
			assertTrue(p.body.contains("Newbie@example.com") && p.body.contains("name=\"pwd1\""), p.body);
			assertTrue(b.post("app", "operation", "invite", "st", "ca", "uName", "New Bie", "pwd1", "Nb-pass1", "pwd2", "x")
					.body.contains("do not match"));
			b.post("app", "operation", "invite", "st", "ca", "uName", "New Bie", "pwd1", "Nb-pass1", "pwd2", "Nb-pass1");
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
		assertTrue(b.get("app?operation=invite&id=" + id("inst-12", 1000, "late@example.com")).body.contains("Link Expired"));
		assertTrue(!b.get("app?operation=invite&id=" + id("other-instance", later, "x@example.com")).body
				.contains("pwd1"));
		assertTrue(b.get("app?operation=invite&id=" + id("inst-12", later, "Had@example.com")).body.contains("An account already exists"));
		assertTrue(!b.get("app?operation=invite&id=0a1b").body.contains("pwd1"));
		assertNull(UserManager.getInstance().fetchUserByLogin("late@example.com"));
	}

	@Test
	void installLinesPrinted() throws Exception {
		Path lib = Files.createTempDirectory("lib");
		Files.createFile(lib.resolve("app.jar"));
		Path props = Path.of("config/service.properties");
		Files.writeString(props, "lib.folder.path=" + lib.toString().replace('\\', '/') + "\nservice.name=FileSrv\njvm.max.memory=512m\n");
		PrintStream out = System.out;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(o, true));
			SynaManServiceInstaller.main(new String[] { "-dri" });
			SynaManServiceInstaller.main(new String[] { "-dru" });
		} finally {
			System.setOut(out);
			Files.delete(props);
		}
		String s = o.toString();
		assertTrue(s.contains("//IS//FileSrv") && s.contains("--Classpath=" + lib.resolve("app.jar").toAbsolutePath())
				&& s.contains("--StartClass=com.velronia.wefmanager.installer.ServerService") && s.contains(";-Xmx512m"), s);
		assertTrue(s.contains("//DS//FileSrv"), s);
	}
}
