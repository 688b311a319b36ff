/*
 * Checks the purchase, serial number, news, version check and troubleshooter pages against the
 * class MakerStandIn. That class is loaded by reflection and given TestServer.proxyPort and a
 * temporary data folder. The files in that folder (news.xml and LatestBuild.txt) decide what
 * MakerStandIn answers. All tests share one GreenMail server and one administrator browser. The
 * last test stops MakerStandIn to reach the error paths and starts it again afterwards.
 */
package com.velronia.wefmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.util.NewsManager;
import com.velronia.sradef.util.VersionManager;
import com.velronia.testutil.TestServer;
import com.velronia.testutil.TestServer.Browser;
import com.velronia.testutil.TestServer.Page;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Purchase, licence, news, version check and troubleshooter against the stand-in in stubs/. */
class MakerServerJobsTest {

	/**
	 * The folder MakerStandIn reads; tests write files here to change its answers.
	 */
	private static Path data;
	private static GreenMail smtp;
	private static Browser admin;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		data = Files.createTempDirectory("maker");
		// Record bodies are URL-encoded inside the XML. Record 1, with view W, is for the web
		// page; record 2, with view E, carries a Subject comment for the mail.
		String web = URLEncoder.encode("<p>Web item one</p>", StandardCharsets.UTF_8);
		String mail = URLEncoder.encode("<!--Subject: Mailed item--><p>Mail body</p>", StandardCharsets.UTF_8);
		Files.writeString(data.resolve("news.xml"), "<news><status>ok</status><dataRecords><dataRecord newsId=\"1\" view=\"W\">" + web
				+ "</dataRecord><dataRecord newsId=\"2\" view=\"E\">" + mail + "</dataRecord></dataRecords></news>");
		standIn(true);
		smtp = TestServer.mailServer();
		TestServer.set("adminEmail", "boss@example.com");
		admin = UsersTest.admin();
	}

	@AfterAll
	static void stop() throws Exception {
		standIn(false);
		smtp.stop();
	}

	private static void standIn(boolean on) throws Exception {
		// Looked up by name at run time, so the class only has to be on the test class path.
		Class<?> c = Class.forName("MakerStandIn");
		if (on) {
			c.getMethod("start", int.class, Path.class).invoke(null, TestServer.proxyPort(), data);
		} else {
			c.getMethod("stop").invoke(null);
		}
	}

	@Test
	void purchasePageShowsNoPriceAndRefusesSerial() throws Exception {
		Page p = admin.get("app?operation=home");
		// No prices come back, so peCost shows the fallback text.
		assertTrue(p.body.contains("id=\"peCost\">Displayed on the next page<"), "prices are not available: " + p.body);
		// The apply step submits a serial number and company name, and the answer refuses them.
		p = admin.post("app", "operation", "darji", "st", "apply", "sn", "ABCD-EFGH-1234", "co", "Acme");
		assertTrue(p.body.contains("Error occurred while applying the new serial number"), p.body);
		// A refused serial leaves the sn property empty.
		assertEquals("", AppConfig.getInstance().getStringValue("sn"), "a refused serial is not stored");
		assertTrue(admin.get("app?operation=about").body.contains("Unlicensed"));
	}

	@Test
	void newsShownMailedAndMarkedRead() throws Exception {
		Page p = null;
		// News arrives in the background, so the page is polled up to 50 times, 200 ms apart after
		// the first try, about 9.8 s in all.
		for (int i = 0; i < 50 && (p == null || !p.body.contains("Web item one")); i++) {
			Thread.sleep(p == null ? 0 : 200);
			p = admin.get("app?operation=news");
		}
		assertTrue(p.body.contains("Web item one") && p.body.contains("markRead=true"), p.body);
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		boolean mailed = false;
		for (MimeMessage m : smtp.getReceivedMessages()) {
			// Other mail may already be in the server, so every message is checked for the mailed
			// item.
			mailed |= "Mailed item".equals(m.getSubject()) && "boss@example.com".equals(m.getAllRecipients()[0].toString());
		}
		assertTrue(mailed, "the e-mail item goes to the administrator");
		admin.get("app?operation=news&st=proceed&markRead=true");
		// ReadNewsId is a comma list, and the pattern accepts 1,2 at its start, middle or end, as
		// in 1,2 or 5,1,2,9.
		assertTrue(AppConfig.getInstance().getStringValue("ReadNewsId").matches("(.*,)?1,2(,.*)?"));
		assertTrue(NewsManager.getInstance().getUnreadNews().isEmpty());
	}

	@Test
	void versionCheckNewerAndSameBuild() throws Exception {
		// One build above the running build means an update is offered, and the same number means
		// none is.
		Files.writeString(data.resolve("LatestBuild.txt"), String.valueOf(VersionManager.getInstance().getBuildNumber() + 1));
		assertTrue(admin.get("app?operation=checkVersion").body.contains("A new version is available"));
		Files.writeString(data.resolve("LatestBuild.txt"), String.valueOf(VersionManager.getInstance().getBuildNumber()));
		assertTrue(admin.get("app?operation=checkVersion").body.contains("You are using the latest version"));
	}

	@Test
	void troubleshooterSeesOpenAndClosedPorts() throws Exception {
		// Nothing listens on a fresh free port, so the second HTTP port tests as not open.
		int closed = TestServer.freePort();
		// Defaults to -1 when unset and is restored in finally.
		String kept = AppConfig.getInstance().getStringValue("httpPort2", "-1");
		TestServer.set("httpPort2", String.valueOf(closed));
		try {
			Page p = admin.get("app?operation=troubleshoot");
			assertTrue(p.body.contains("id=\"httpPortResults\">open<"), p.body);
			assertTrue(p.body.contains("id=\"httpPort2Results\">not open<"), p.body);
			assertTrue(p.body.contains("Test messages sent."), p.body);
		} finally {
			TestServer.set("httpPort2", kept);
		}
	}

	@Test
	void registeredOperationHandsOverUnderTargetsSecurity() {
		// Ignition registers ReportOperationHandler as a public operation under this literal
		String op = "app?operation=" + URLEncoder.encode("dgb`BorImc", StandardCharsets.UTF_8) + "&skip=1";
		// An administrator gets the troubleshooting report, while a new browser gets the login
		// form instead.
		assertTrue(admin.get(op).body.contains("Troubleshooting results"));
		assertTrue(new Browser().get(op).body.contains("name=\"password\""), "a visitor is asked to log in");
	}

	@Test
	void withoutStandInPagesShowTheirErrorPath() throws Exception {
		// With MakerStandIn stopped the outside checks fail and the pages show their error texts.
		// It is restarted in finally so the other tests still find it.
		standIn(false);
		try {
			assertTrue(admin.get("app?operation=checkVersion").body.contains("Unable to check if a new version is available"));
			Page p = admin.get("app?operation=troubleshoot");
			assertTrue(p.body.contains("id=\"httpPortResults\">could not be checked<") && p.body.contains("id=\"conn\">false<"), p.body);
		} finally {
			standIn(true);
		}
	}
}
