/*
 * Uploads files as the logged-in user uwe through the up operation and checks where they land. The
 * tests also cover disk usage, file notes, aborting, read-only refusal and folder notifications.
 * Before each upload, FM.getFiles is called on the target folder, which makes it the folder the
 * upload goes to in the user's session. sharedFolder registers a new shared folder with
 * UserManager, maps it to uwe and lists it the same way. One GreenMail server and the admin
 * address are set up once for all tests.
 */
package com.velronia.wefmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.velronia.ajaxfe.LoggedInUser;
import com.velronia.ajaxfe.server.FileManager;
import com.velronia.testutil.TestServer;
import com.velronia.wefmanager.bean.NotificationBean;
import com.velronia.wefmanager.users.FolderHolder;
import com.velronia.wefmanager.users.UserManager;

import java.io.File;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Uploads through the up operation into the folder the explorer shows. */
class UploadTest {
	private static final FileManager FM = FileManager.getInstance();
	private static LoggedInUser user;
	private static GreenMail smtp;

	@BeforeAll
	static void start() throws Exception {
		user = new LoggedInUser("uwe", "uwe@example.com");
		smtp = TestServer.mailServer();
		TestServer.set("adminEmail", "admin@example.com");
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	/** A shared folder mapped to the user; the explorer shows it, so uploads go there. */
	private static File sharedFolder(String pk, boolean write, String notifyEmail) throws Exception {
		// Made absolute because its path is later compared with the text in the audit log.
		File dir = new File("data/" + pk).getAbsoluteFile();
		dir.mkdirs();
		FolderHolder fh = new FolderHolder();
		fh.setPkName(pk);
		fh.setSharedName(pk);
		fh.setPath(dir.getPath());
		// null leaves the folder with no notification address.
		if (notifyEmail != null) fh.getNotifications().add(new NotificationBean(notifyEmail, true));
		UserManager.getInstance().getFolders().add(fh);
		// The write flag decides whether uploads into the folder are allowed.
		UserManager.getInstance().fetchUserByLogin("uwe").addFolder(fh, true, write, true);
		// Listing the folder makes it the current one for uploads.
		FM.getFiles(user.request(), pk + "$", "/", "name");
		return dir;
	}

	@Test
	void uploadKeepsExistingNameAndTagsTheComment() throws Exception {
		File dir = new File(user.home, "in");
		dir.mkdirs();
		HttpServletRequest req = user.request();
		FM.getFiles(req, "SYNAMAN_USER_HOME$", "/in", "name");
		com.velronia.wefmanager.users.UserHolder u = UserManager.getInstance().fetchUserByLogin("uwe");
		// The quota is far above usage, so the upload is counted: 10 plus the 5 bytes of first
		// gives 15.
		u.setQuota("1000000");
		u.setActualDiskUsage(10);
		user.upload("app?operation=up", "r.txt", "first".getBytes(), "comment", "From the scanner");
		assertEquals("first", Files.readString(new File(dir, "r.txt").toPath()));
		assertEquals(15, u.getActualDiskUsage(), "the home's usage grows for a user within quota");
		assertEquals("From the scanner", FM.fetchFileNote(req, "SYNAMAN_USER_HOME$", "/in", "r.txt", false).getNote());

		// An RPC request naming setFileComment with r.txt and the text Second version. It sets the
		// note that the next upload of r.txt receives.
		String r = user.rpc("ajaxfu", "upload", "7|0|9|" + TestServer.url("ajaxfu/") + "|0123456789ABCDEF0123456789ABCDEF|"
				+ "com.velronia.ajaxfu.client.AjaxFileUploadService|setFileComment|java.util.List|java.lang.String/2004016611|"
				+ "java.util.ArrayList/4159755760|r.txt|Second version|1|2|3|4|2|5|6|7|1|6|8|9|").body;
		assertTrue(r.startsWith("//OK"), r);
		user.upload("app?operation=up", "r.txt", "second".getBytes());
		// A clash with an existing name stores the new file as r_*.txt and leaves r.txt as it was.
		String[] names = dir.list((d, n) -> n.startsWith("r_") && n.endsWith(".txt"));
		assertEquals(1, names.length, "the second r.txt is stored under a new name");
		assertEquals("second", Files.readString(new File(dir, names[0]).toPath()));
		assertEquals("first", Files.readString(new File(dir, "r.txt").toPath()));
		assertEquals("Second version", FM.fetchFileNote(req, "SYNAMAN_USER_HOME$", "/in", names[0], false).getNote());
	}

	@Test
	void unreadableImageCountsItsSizeInTheQuota() throws Exception {
		File dir = new File(user.home, "img");
		dir.mkdirs();
		FM.getFiles(user.request(), "SYNAMAN_USER_HOME$", "/img", "name");
		com.velronia.wefmanager.users.UserHolder u = UserManager.getInstance().fetchUserByLogin("uwe");
		u.setQuota("1000000");
		u.setActualDiskUsage(10);
		// The content is 9 bytes, so usage goes from 10 to 19 even though the file is not a real
		// PNG.
		user.upload("app?operation=up", "scan.png", "not a png".getBytes());
		assertTrue(new File(dir, "scan.png").exists());
		assertEquals(19, u.getActualDiskUsage(), "a file named like an image that is none still counts its size");
	}

	@Test
	void abortStopsARunningUpload() throws Exception {
		File dir = new File(user.home, "abort");
		dir.mkdirs();
		HttpServletRequest req = user.request();
		FM.getFiles(req, "SYNAMAN_USER_HOME$", "/abort", "name");
		String b = "----SlowBoundary";
		// A 64 KiB pipe lets the test feed the body in pieces while the request is in flight.
		PipedInputStream in = new PipedInputStream(1 << 16);
		OutputStream out = new PipedOutputStream(in);
		// The session cookie ties the raw request to uwe's session, where the upload status is
		// tracked.
		String cookie = "JSESSIONID=" + req.getSession().getId();
		CompletableFuture<HttpResponse<String>> answer = HttpClient.newHttpClient().sendAsync(
				HttpRequest.newBuilder(URI.create(TestServer.url("app?operation=up"))).header("Cookie", cookie)
						.header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofInputStream(() -> in)).build(),
				HttpResponse.BodyHandlers.ofString());
		// Only the part header is sent at first, without a closing boundary, so the upload stays
		// open.
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"big.bin\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		byte[] chunk = new byte[8192];
		// Writes an 8 KiB chunk every 50 ms until the server reports a status, at most 100 chunks.
		for (int i = 0; i < 100 && FM.getUploadingFileStatus(req) == null; i++) {
			out.write(chunk);
			out.flush();
			Thread.sleep(50);
		}
		assertTrue(FM.getUploadingFileStatus(req).getTransferredSoFar().length() > 0, "progress is reported while uploading");
		// Aborts big.bin; the mount point and path arguments are names that match no folder.
		FM.abortUpload(req, "InvalidMountingPoint", "InvalidPathName", "big.bin");
		try {
			// Writing after the abort may fail once the server stops reading, which the catch
			// allows.
			for (int i = 0; i < 50; i++) out.write(chunk);
			out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (java.io.IOException closedByServer) {
			// the server stopped reading
		}
		// Waits up to 20 s for the response, so the server is done before the checks run.
		answer.get(20, TimeUnit.SECONDS);
		assertFalse(new File(dir, "big.bin").exists(), "an aborted upload stores nothing");
		// The status is cleared once the upload is aborted.
		assertNull(FM.getUploadingFileStatus(req));
	}

	@Test
	void readOnlyFolderRefusesUploadWithAuditEntry() throws Exception {
		File dir = sharedFolder("UpReadOnly", false, null);
		// write is false for this folder, so the upload is refused and an audit line names the
		// folder path.
		user.upload("app?operation=up", "no.txt", "x".getBytes());
		assertFalse(new File(dir, "no.txt").exists());
		assertTrue(Files.readString(new File("data/Audit.log").toPath()).contains("restricted folder. " + dir.getPath()));
	}

	@Test
	void uploadNotifiesTheFolderList() throws Exception {
		File dir = sharedFolder("UpTeam", true, "boss@example.com");
		user.upload("app?operation=up", "t.txt", "team".getBytes());
		assertTrue(new File(dir, "t.txt").isFile());
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		// The newest message's body must name the file and the folder.
		String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[smtp.getReceivedMessages().length - 1]);
		assertTrue(body.contains("File name: t.txt") && body.contains("UpTeam"), body);
		assertEquals("boss@example.com", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
	}
}
