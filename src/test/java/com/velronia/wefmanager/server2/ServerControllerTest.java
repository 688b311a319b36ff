/*
 * Checks that the server cuts large attachments out of mail and replaces them with download links
 * served by the pubopp operation. mail() builds a message and file() writes it to an .eml file.
 * That file goes through the xc exchange with SynaManCommunication, or the message is sent over
 * SMTP to the inbound service, whose relayed output reaches a GreenMail smart host.
 * assertLinksDownload then fetches each link without a login and compares the content. start()
 * sets minEmailSizeForSmtp to 1kb, so the 1700-character BIG1 and 1800-character BIG2 are cut
 * while a 4-character attachment stays.
 */
package com.velronia.wefmanager.server2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sun.mail.smtp.SMTPSendFailedException;
import com.velronia.commons.integration.synaman.CommResult;
import com.velronia.commons.integration.synaman.SynaManCommunication;
import com.velronia.commons.net.mail.MailAuthDelegator;
import com.velronia.testutil.TestServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Detaching attachments, the xc exchange and the inbound SMTP service. */
class ServerControllerTest {

	/**
	 * "first attachment " is 17 characters and "second attachment " 18, so 1700 and 1800
	 * characters, both over 1kb.
	 */
	private static final String BIG1 = "first attachment ".repeat(100), BIG2 = "second attachment ".repeat(100);
	/**
	 * Receives the mail the inbound SMTP service relays; stop() shuts it down after all tests.
	 */
	private static GreenMail smartHost;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		smartHost = TestServer.mailServer();
		TestServer.set("privateIPForUrl", "127.0.0.1:" + TestServer.port());
		// 1kb is read as 1024 bytes, which the xc answer reports back through getMinEmailSize.
		TestServer.set("minEmailSizeForSmtp", "1kb");
		TestServer.set("addHtmlLinkAsMimeAttachment", "false");
	}

	@AfterAll
	static void stop() {
		smartHost.stop();
	}

	/** A mail with a text and an HTML body and the given attachments (name, content, ...). */
	static MimeMessage mail(String... attachments) throws MessagingException {
		// The session only carries the message; sending uses transports from sessions made in the
		// test.
		MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
		m.setFrom("sender@example.com");
		m.setRecipients(Message.RecipientType.TO, "rcpt@example.org");
		m.setSubject("files");
		// The result is mixed[alternative(text, html), attachment...], each attachment a text part
		// with its filename and attachment disposition.
		MimeMultipart alt = new MimeMultipart("alternative");
		MimeBodyPart text = new MimeBodyPart(), html = new MimeBodyPart(), body = new MimeBodyPart();
		text.setText("Hello", "UTF-8");
		html.setText("<html><body><p>Hello</p></body></html>", "UTF-8", "html");
		alt.addBodyPart(text);
		alt.addBodyPart(html);
		body.setContent(alt);
		MimeMultipart mixed = new MimeMultipart();
		mixed.addBodyPart(body);
		// Arguments are name/content pairs; the i + 1 bound drops a trailing unpaired name.
		// Example: mail("a", "x", "b") adds only a.
		for (int i = 0; i + 1 < attachments.length; i += 2) {
			MimeBodyPart a = new MimeBodyPart();
			a.setText(attachments[i + 1], "UTF-8");
			a.setFileName(attachments[i]);
			a.setDisposition(Part.ATTACHMENT);
			mixed.addBodyPart(a);
		}
		m.setContent(mixed);
		// saveChanges updates the headers before the message is written or sent.
		m.saveChanges();
		return m;
	}

	static File file(MimeMessage m) throws Exception {
		// The temp file is left for the caller; nothing here deletes it.
		File f = File.createTempFile("mail", ".eml");
		try (OutputStream out = Files.newOutputStream(f.toPath())) {
			m.writeTo(out);
		}
		return f;
	}

	/** Follows each download link in the text and checks it serves the matching content. */
	static void assertLinksDownload(String text, String... nameContent) {
		for (int i = 0; i < nameContent.length; i += 2) {
			// Either & or &amp; may come before id; the id is taken from the href that directly
			// precedes the link text with that filename.
			Matcher m = Pattern.compile("/app\\?operation=pubopp&(?:amp;)?id=(\\w+)\">" + Pattern.quote(nameContent[i]) + "<").matcher(text);
			assertTrue(m.find(), "a link for " + nameContent[i] + " in " + text);
			// A new browser with no login downloads with st=dl, so the link works without a
			// session.
			TestServer.Page p = new TestServer.Browser().get("app?operation=pubopp&id=" + m.group(1) + "&st=dl&fn=" + nameContent[i]);
			assertEquals(200, p.status);
			assertEquals(nameContent[i + 1], p.body);
		}
	}

	@Test
	void xcReturnsRewrittenMailOnlyToListedServers() throws Exception {
		File f = file(mail("one.txt", BIG1, "two.txt", BIG2));
		TestServer.set("XeamsIP", "127.0.0.1");
		CommResult r = new SynaManCommunication().sendFile("http://127.0.0.1:" + TestServer.port(), f, "10.0.0.7");
		assertEquals(CommResult.CommResultState.MODIFIED, r.getState(), r.getMessage());
		assertEquals(1024, r.getMinEmailSize());
		// Quoted-printable soft breaks (=\r\n) and =3D escapes are undone so the links can be
		// matched as plain text.
		assertLinksDownload(GreenMailUtil.getWholeMessage(new MimeMessage(null, Files.newInputStream(r.getFile().toPath()))).replace("=\r\n", "").replace("=3D", "="),
				"one.txt", BIG1, "two.txt", BIG2);

		// With the list emptied the same request ends in ERROR with a not authorized message.
		TestServer.set("XeamsIP", "");
		r = new SynaManCommunication().sendFile("http://127.0.0.1:" + TestServer.port(), f, "10.0.0.7");
		assertEquals(CommResult.CommResultState.ERROR, r.getState());
		assertTrue(r.getMessage().contains("not authorized"), r.getMessage());
	}

	@Test
	void xcSendsLeaveNoConnectionOpen() throws Exception {
		File f = file(mail());
		TestServer.set("XeamsIP", "127.0.0.1");
		// Counting open file descriptors needs the Unix form of the operating system bean.
		com.sun.management.UnixOperatingSystemMXBean os = (com.sun.management.UnixOperatingSystemMXBean) java.lang.management.ManagementFactory.getOperatingSystemMXBean();
		long before = os.getOpenFileDescriptorCount();
		// Ten exchanges of a mail with no attachments each answer NO_CHANGE; after a short wait,
		// fewer than 5 extra descriptors may remain.
		for (int i = 0; i < 10; i++) {
			assertEquals(CommResult.CommResultState.NO_CHANGE, new SynaManCommunication().sendFile("http://127.0.0.1:" + TestServer.port(), f, "10.0.0.7").getState());
		}
		Thread.sleep(500);
		assertTrue(os.getOpenFileDescriptorCount() - before < 5, "open files: " + before + " -> " + os.getOpenFileDescriptorCount());
	}

	@Test
	void inboundSmtpRelaysRewrittenMailAndChecksLogins() throws Exception {
		int port = TestServer.freePort();
		// relay/secret is the smart host's login; the inbound service is later expected to accept
		// relay/secret and reject relay/wrong.
		smartHost.setUser("relay@example.com", "relay", "secret");
		TestServer.set("useSmartHost", "true");
		TestServer.set("inboundSmtpPort", String.valueOf(port));
		TestServer.set("inboundSmtpIsOpenRelay", "true");
		MailAuthDelegator.getInstance().configure("127.0.0.1", smartHost.getSmtp().getPort(), 0);
		ServerController.getInstance().startSmtpServer();
		try {
			// report.txt (1700 characters) must be cut and small.txt (4 characters) kept, and the
			// DKIM-Signature header must be absent from the relayed mail.
			MimeMessage m = mail("report.txt", BIG1, "small.txt", "tiny");
			m.setHeader("DKIM-Signature", "v=1; d=example.com; b=signed");
			Transport open = Session.getInstance(new Properties()).getTransport("smtp");
			// Connects with no login, which the open-relay setting allows.
			open.connect("127.0.0.1", port, null, null);
			open.sendMessage(m, m.getAllRecipients());
			assertTrue(smartHost.waitForIncomingEmail(10000, 1));
			String got = GreenMailUtil.getWholeMessage(smartHost.getReceivedMessages()[0]).replace("=\r\n", "").replace("=3D", "=");
			assertFalse(got.contains("filename=report.txt") || got.contains("DKIM-Signature"), got);
			assertTrue(got.contains("filename=small.txt"), "one under minEmailSizeForSmtp stays");
			assertLinksDownload(got, "report.txt", BIG1);

			TestServer.set("inboundSmtpIsOpenRelay", "false"); // saved, with no restart
			// The already open connection is now refused with 530 without restarting the service.
			assertEquals(530, assertThrows(SMTPSendFailedException.class, () -> open.sendMessage(m, m.getAllRecipients())).getReturnCode());
			open.close();
			Properties p = new Properties();
			// With mail.smtp.auth the transport logs in: a wrong password fails at connect, the
			// right one lets the mail through as the second one received.
			p.put("mail.smtp.auth", "true");
			Transport t = Session.getInstance(p).getTransport("smtp");
			assertThrows(AuthenticationFailedException.class, () -> t.connect("127.0.0.1", port, "relay", "wrong"));
			t.connect("127.0.0.1", port, "relay", "secret");
			t.sendMessage(m, m.getAllRecipients());
			t.close();
			assertTrue(smartHost.waitForIncomingEmail(10000, 2));
		} finally {
			ServerController.getInstance().stopSmtpServer();
			// Reset to 0 after the service stops, so the port setting does not stay in the shared
			// configuration.
			TestServer.set("inboundSmtpPort", "0");
		}
	}
}
