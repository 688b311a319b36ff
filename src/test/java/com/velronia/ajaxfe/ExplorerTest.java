/*
 * Calls FileManager's explorer methods directly, using requests built from a logged-in session. A
 * few calls instead go through the GWT-RPC servlet or the download operation. The tests then check
 * the files on disk, the session attributes, the audit and transfer logs, and the user's disk
 * usage. One user logs in once for all tests. Each test creates its own folder in that home, so
 * the tests share the home but not their files.
 */
package com.velronia.ajaxfe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velronia.ajaxfe.client.AFEException;
import com.velronia.ajaxfe.client.FileHolder;
import com.velronia.ajaxfe.client.FolderHolder;
import com.velronia.ajaxfe.client.PasteOptions;
import com.velronia.ajaxfe.server.FileManager;
import com.velronia.testutil.TestServer;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The explorer's calls, through FileManager with the request of a logged-in session. */
class ExplorerTest {
	/**
	 * The mounting-point key of a user's own home. Each session resolves it to its own user's home
	 * folder.
	 */
	private static final String HOME = "SYNAMAN_USER_HOME$";
	private static final FileManager FM = FileManager.getInstance();
	private static LoggedInUser user;

	@BeforeAll
	static void start() throws Exception {
		user = new LoggedInUser("ewalt", "ewalt@example.com");
	}

	/** A fresh folder in the user's home with the given files (name, content, name, content...). */
	private static File folder(String name, String... files) throws Exception {
		File dir = new File(user.home, name);
		dir.mkdirs();
		// Arguments are read as name/content pairs. A trailing name without content is ignored,
		// and folder(name) with no pairs only creates the folder.
		for (int i = 0; i + 1 < files.length; i += 2) Files.writeString(new File(dir, files[i]).toPath(), files[i + 1]);
		return dir;
	}

	private static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	void rpcServletListsMountingPoints() throws Exception {
		// A raw GWT-RPC body that calls FileManService.getMountingPoints with no arguments. A
		// reply starting with //OK is a normal return, and it must list the home key.
		String r = user.rpc("ajaxfe", "fileman",
				"7|0|4|" + TestServer.url("ajaxfe/") + "|0123456789ABCDEF0123456789ABCDEF|com.velronia.ajaxfe.client.FileManService|getMountingPoints|1|2|3|4|0|").body;
		assertTrue(r.startsWith("//OK") && r.contains(HOME), r);
	}

	/** The server's error (not a bare 500) reaches the explorer: GWT-RPC writes AFEException on Java 17. */
	@Test
	void rpcServletSendsTheExplorerErrorToTheBrowser() throws Exception {
		// The same body shape, calling getFiles with three strings: the home key, a missing path
		// and the sort key. A reply starting with //EX carries a thrown exception, and its message
		// must reach the client intact.
		String r = user.rpc("ajaxfe", "fileman", "7|0|8|" + TestServer.url("ajaxfe/")
				+ "|0123456789ABCDEF0123456789ABCDEF|com.velronia.ajaxfe.client.FileManService|getFiles|java.lang.String/2004016611|"
				+ HOME + "|/nowhere|name|1|2|3|4|3|5|5|5|6|7|8|").body;
		assertTrue(r.startsWith("//EX") && r.contains("Folder not found: /nowhere"), r);
	}

	/** The explorer's settings carry the licence tip: the trial counts from the recorded first start. */
	@Test
	void configCallTellsTheTrialIsOver() throws Exception {
		// The first-start record the server reads, relative to the working directory. Its content
		// is kept and written back in finally, so other tests see the old value.
		java.nio.file.Path f = java.nio.file.Path.of("data/firstStart");
		String kept = Files.readString(f), call = "7|0|4|" + TestServer.url("ajaxfe/")
				+ "|0123456789ABCDEF0123456789ABCDEF|com.velronia.ajaxfe.client.FileManService|getConfigParameters|1|2|3|4|0|";
		try {
			// Dated 40 days back. With a 30-day trial that leaves -10 days, so the tip must say
			// the trial is over.
			Files.writeString(f, String.valueOf(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
			String r = user.rpc("ajaxfe", "fileman", call).body;
			assertTrue(r.startsWith("//OK") && r.contains("The trial period is over"), r);
			// With the record deleted and the setup marked complete, the missing record counts as
			// a first start at time 0, so the trial is still over.
			Files.delete(f);
			TestServer.set("InitialSetupComplete", "true");
			assertTrue(user.rpc("ajaxfe", "fileman", call).body.contains("The trial period is over"), "a record deleted after the setup");
		} finally {
			// Set back to false before the record is restored, so later tests see the setup as
			// still in progress.
			TestServer.set("InitialSetupComplete", "false");
			Files.writeString(f, kept);
		}
	}

	@Test
	void foldersAndFilesSetTheUploadTarget() throws Exception {
		// b.txt is 5 bytes and a.png is 1 byte. The test expects the '-size' sort to list the
		// folder first and then b.txt ahead of the smaller file.
		File dir = folder("list", "b.txt", "12345", "a.png", "x");
		HttpServletRequest req = user.request();
		assertEquals(HOME, FM.getMountingPoints(req)[0].getKey());
		assertNull(FM.newFolder(req, HOME, "/list", "sub"));
		FolderHolder[] folders = FM.getFolders(req, HOME, "/list");
		assertEquals("/list/sub", folders[0].getPath());
		FileHolder[] files = FM.getFiles(req, HOME, "/list", "-size");
		assertEquals("sub", files[0].getName(), "folders first");
		assertEquals("b.txt", files[1].getName());
		assertEquals(5, files[1].getSize());
		assertEquals("images/icons/generic.png", files[1].getImagePath());
		// Listing a folder records its mounting point and canonical path in the session as the
		// current location.
		assertEquals(HOME, req.getSession().getAttribute("CurrentMountingPoint"));
		assertEquals(dir.getCanonicalPath(), req.getSession().getAttribute("CurrentPathValue"));
	}

	@Test
	void renameAndDeleteLowerDiskUsage() throws Exception {
		File dir = folder("ren", "old.txt", "0123456789");
		HttpServletRequest req = user.request();
		assertNull(FM.rename(req, HOME, "/ren", "old.txt", "new.txt"));
		assertTrue(new File(dir, "new.txt").isFile());
		assertTrue(FM.rename(req, HOME, "/ren", "missing.txt", "x.txt").startsWith("File not found"));
		UserHolder u = UserManager.getInstance().fetchUserByLogin("ewalt");
		// The quota is set and usage starts at 100. Deleting the folder with its 10-byte new.txt
		// brings usage down to 90.
		u.setQuota("1000000");
		u.setActualDiskUsage(100);
		assertNull(FM.deleteFile(req, HOME, "/", new String[] { "ren" }));
		assertFalse(dir.exists());
		assertEquals(90, u.getActualDiskUsage());
	}

	@Test
	void pasteAsksAboutExistingFilesThenKeepsOrReplaces() throws Exception {
		folder("src", "a.txt", "new", "b.txt", "b");
		File target = folder("dst", "a.txt", "old");
		HttpServletRequest req = user.request();
		assertNull(FM.cutOrCopy(false, req, HOME, "/src", new String[] { "a.txt", "b.txt" }));
		// A first paste with fresh options only reports conflicts. a.txt already exists in dst, so
		// nothing is written until an answer comes back.
		PasteOptions po = FM.paste(req, HOME, "/dst", new PasteOptions());
		assertArrayEquals(new String[] { "a.txt" }, po.getConflictingFiles());
		assertFalse(po.isDone());
		assertFalse(new File(target, "b.txt").exists(), "nothing pasted before the answer");
		// Answering with no replacement pastes b.txt and keeps the old a.txt. Pasting again with
		// replaceAll true overwrites a.txt with the source content.
		po.setReplaceAll(false);
		po = FM.paste(req, HOME, "/dst", po);
		assertTrue(po.isDone());
		assertEquals("old", read(new File(target, "a.txt")));
		assertEquals("b", read(new File(target, "b.txt")));
		po.setReplaceAll(true);
		FM.paste(req, HOME, "/dst", po);
		assertEquals("new", read(new File(target, "a.txt")));

		// A cut of b.txt pasted into a new subfolder meets no conflict, so it finishes at once and
		// removes the source.
		assertNull(FM.cutOrCopy(true, req, HOME, "/src", new String[] { "b.txt" }));
		folder("dst/sub");
		po = FM.paste(req, HOME, "/dst/sub", new PasteOptions());
		assertTrue(po.isDone());
		assertFalse(new File(user.home, "src/b.txt").exists(), "cut moves");
		assertTrue(new File(target, "sub/b.txt").exists());
	}

	@Test
	void zipAndUnzipAreAudited() throws Exception {
		File dir = folder("zip", "one.txt", "1", "two.txt", "22");
		HttpServletRequest req = user.request();
		assertNull(FM.zipFiles(req, HOME, "/zip", "both", new String[] { "one.txt", "two.txt" }));
		assertTrue(new File(dir, "both.zip").isFile());
		folder("zip/out");
		// The archive is copied into a subfolder so that unzipping there does not meet the
		// original files.
		Files.copy(new File(dir, "both.zip").toPath(), new File(dir, "out/both.zip").toPath());
		assertEquals("2 file(s) extracted from both.zip", FM.unzipFiles(req, HOME, "/zip/out", "both.zip"));
		assertEquals("22", read(new File(dir, "out/two.txt")));
		String audit = read(new File("data/Audit.log"));
		// The audit log is tab-separated. It must hold entries coded 3 and 4 for this login, and
		// the code-3 entry must name two.txt.
		assertTrue(audit.contains("\t3\tewalt\t") && audit.contains("two.txt"), audit);
		assertTrue(audit.contains("\t4\tewalt\t"), audit);
		// Unzipping a plain text file is reported through an error string, not an exception.
		assertTrue(FM.unzipFiles(req, HOME, "/zip", "one.txt").startsWith("ERROR: "), "not a zip");
	}

	@Test
	void notesAndTypedPaths() throws Exception {
		folder("notes", "n.txt", "n");
		HttpServletRequest req = user.request();
		assertNull(FM.setFileNote(req, HOME, "/notes", "n.txt", "Checked by QA"));
		assertEquals("Checked by QA", FM.fetchFileNote(req, HOME, "/notes", "n.txt", false).getNote());
		assertTrue(FM.getFiles(req, HOME, "/notes", "name")[0].isHasNote(), "the listing marks the noted file");
		// A folder without a note yields null, not an empty note.
		assertNull(FM.fetchFileNote(req, HOME, "/", "notes", false), "the folder has no note");
		// verifyPath adds the leading slash and drops the trailing one. A path that does not exist
		// yields null.
		assertEquals("/notes", FM.verifyPath(req, HOME, "notes/"));
		assertNull(FM.verifyPath(req, HOME, "/nowhere"));
	}

	@Test
	void refusesOtherHomesTrickyPathsReadOnlyFoldersAndExpiredSessions() throws Exception {
		folder("private", "secret.txt", "s");
		LoggedInUser other = new LoggedInUser("mallory", "mallory@example.com");
		HttpServletRequest req = other.request();
		// The same home key resolves to the second user's own home, which is empty.
		assertTrue(FM.getFiles(req, HOME, "/", "name").length == 0, "the other user sees an own, empty home");
		// Paths that climb out of the home with .. are refused with an exception, for listing and
		// for deleting alike.
		assertThrows(AFEException.class, () -> FM.getFiles(req, HOME, "/../ewalt/private", "name"));
		assertThrows(AFEException.class, () -> FM.deleteFile(req, HOME, "/", new String[] { "../ewalt" }));

		File shared = new File("data/shared-ro").getAbsoluteFile();
		shared.mkdirs();
		// A shared folder is registered with the user manager and mapped to the second user only.
		// The asserts below show it can be listed but not changed.
		com.velronia.wefmanager.users.FolderHolder fh = new com.velronia.wefmanager.users.FolderHolder();
		fh.setPkName("ReadOnly");
		fh.setSharedName("ReadOnly");
		fh.setPath(shared.getPath());
		UserManager.getInstance().getFolders().add(fh);
		UserManager.getInstance().fetchUserByLogin("mallory").addFolder(fh, true, false, true);
		// The shared name ReadOnly is addressed as the mounting-point key ReadOnly$.
		assertEquals(0, FM.getFiles(req, "ReadOnly$", "/", "name").length);
		AFEException e = assertThrows(AFEException.class, () -> FM.newFolder(req, "ReadOnly$", "/", "x"));
		assertEquals("You do not have permission to change this folder.", e.getMessage());
		assertThrows(AFEException.class, () -> FM.getFiles(user.request(), "ReadOnly$", "/", "name"), "not mapped to ewalt");

		// A request with an empty session is refused, and the exception carries the
		// session-expired flag.
		e = assertThrows(AFEException.class, () -> FM.getFiles(LoggedInUser.request(LoggedInUser.emptySession()), HOME, "/", "name"));
		assertTrue(e.isSessionExpired());
	}

	@Test
	void downloadsOneFileAndAZipOfTwo() throws Exception {
		folder("dl", "a.txt", "alpha", "b.txt", "beta");
		// A single file downloads as an attachment holding its raw content. A path that climbs
		// into another home must not return that content.
		TestServer.Page r = user.get("app?operation=dn&fn=" + LoggedInUser.enc(HOME + "/dl/a.txt"));
		assertEquals("alpha", r.body);
		assertTrue(r.header("Content-Disposition").startsWith("attachment"));
		assertFalse(user.get("app?operation=dn&fn=" + LoggedInUser.enc(HOME + "/../mallory/x")).body.contains("alpha"));

		HttpServletRequest req = user.request();
		// Two files need a question first. Answering 1 gives a zip download URL, and the archive's
		// entries must be exactly the two names.
		assertTrue(FM.downloadPreReqQuestion(req, HOME, "/dl", new String[] { "a.txt", "b.txt" }).endsWith("Continue?"));
		String url = FM.downloadPreReqAnswer(req, HOME, 1);
		assertTrue(url.startsWith("app?operation=dn&zip="), url);
		Set<String> names = new HashSet<String>();
		try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(user.get(url).bytes))) {
			for (ZipEntry z; (z = zin.getNextEntry()) != null;) names.add(z.getName());
		}
		assertEquals(Set.of("a.txt", "b.txt"), names);
		// Each file inside the zip must be recorded in the transfer history log, not only the
		// archive itself.
		assertTrue(read(new File("data/TransferHistory.log")).contains("b.txt"), "each file of the zip is recorded");
	}
}
