package com.velronia.commons.net.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.sradef.config.AppConfig;
import com.velronia.testutil.TestServer;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The one mail sender, against a local SMTP server. */
class MailerTest {

	private static GreenMail smtp;

	@BeforeAll
	static void start() {
		TestServer.start();
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		smtp.start();
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	static void set(String key, String value) throws Exception {
		if (!AppConfig.getInstance().setConfigValue(key, value)) {
			AppConfig.getInstance().addConfigValue(key, value, (short) 1);
		}
	}

	@Test
	void sendsWithConfiguredServerSenderAndEnvelope() throws Exception {
		set("smtpServer", "127.0.0.1");
		set("smtpPort", String.valueOf(smtp.getSmtp().getPort()));
		set("smtpSecurity", "None");
		set("smtpUser", "");
		set("adminEmail", "admin@example.com");
		System.setProperty("global.envelope.sender.for.emails", "bounce@example.com");
		try {
			Mailer m = new Mailer();
			m.setFromName("File Server");
			m.send("to@example.com", "cc@example.com", "hidden@example.com", "Report", "<b>done</b>", true);
		} finally {
			System.clearProperty("global.envelope.sender.for.emails");
		}
		assertTrue(smtp.waitForIncomingEmail(5000, 3), "one copy for each of to, cc and bcc");
		MimeMessage got = smtp.getReceivedMessages()[0];
		assertEquals("File Server <admin@example.com>", got.getHeader("From", null));
		assertEquals("<bounce@example.com>", got.getHeader("Return-Path", null));
		assertNull(got.getRecipients(Message.RecipientType.BCC), "bcc is not shown");
		assertTrue(got.isMimeType("text/html"));

		MailMessage message = new MailMessage();
		message.setFromEmail("user@example.com");
		message.send("carol@example.com", "dave@example.com", null, "Link", "text", false);
		assertTrue(smtp.waitForIncomingEmail(5000, 5), "one copy for each of to and cc");
		for (MimeMessage m : smtp.getReceivedMessages()) {
			got = "Link".equals(m.getSubject()) ? m : got;
		}
		assertEquals("carol@example.com", got.getHeader("To", null));
		assertEquals("dave@example.com", got.getHeader("Cc", null));
		assertEquals("<user@example.com>", got.getHeader("Return-Path", null));
	}

	@Test
	void unreachableServerIsErrorOne() throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		set("smtpServer", "127.0.0.1");
		set("smtpPort", String.valueOf(closed));
		VelroniaException e = assertThrows(VelroniaException.class, () -> new Mailer().sendMail("a@example.com", "", "", "s", "b"));
		assertEquals(1, e.getErrorCode());
		assertEquals(0, Mailer.checkServer("127.0.0.1", closed));
		assertEquals(1, Mailer.checkServer("127.0.0.1", smtp.getSmtp().getPort()) & 1);
	}
}
