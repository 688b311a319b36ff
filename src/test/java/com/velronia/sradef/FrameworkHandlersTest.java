/*
 * Drives the framework's built-in operations over HTTP, mostly as one administrator session:
 * uploads, including zips unpacked into the image folder, and downloads. It also covers unknown
 * operations, editor CSS, the CSS boundary, custom response headers, the browser refusal switch,
 * host-based sites, client application zips and remote templates. The server runs in this JVM, so
 * tests also change its shared state directly: config files, system properties, StaticConfig's
 * private properties, AppConfig values and the worker mappings. The property and StaticConfig
 * changes are undone in finally blocks. Uploaded files, the client app zip and the custom header
 * file stay behind.
 */
package com.velronia.sradef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velronia.ajaxfe.LoggedInUser;
import com.velronia.sradef.clientapps.ClientAppLoader;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.handler.css.TemplateSyncer;
import com.velronia.sradef.metadata.OperationMapping;
import com.velronia.sradef.servlet.helper.WorkerFactory;
import com.velronia.sradef.template.TemplateInfo;
import com.velronia.testutil.TestServer;
import com.velronia.testutil.TestServer.Browser;
import com.velronia.testutil.TestServer.Page;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The framework's own handlers, the browser filter, sites and client applications. */
class FrameworkHandlersTest {

	/**
	 * Shared by every test here, so all of them use one session cookie jar.
	 */
	private static Browser admin;

	@BeforeAll
	static void start() throws Exception {
		// LoggedInUser starts TestServer itself, so no separate start call is needed.
		admin = new LoggedInUser("fwadmin", null, 2);
	}

	/**
	 * Builds an in-memory zip from alternating entry names and contents. An odd count fails with
	 * an index error on the last name. Contents are written as ISO-8859-1, one byte per char, so
	 * "GIF89a" gives six bytes.
	 */
	private static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bos)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				z.putNextEntry(new ZipEntry(namesAndContents[i]));
				z.write(namesAndContents[i + 1].getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		// Read only after the try block has closed the stream, because closing writes the zip's
		// central directory.
		return bos.toByteArray();
	}

	@Test
	void imageZipIsUnpackedListedAndDownloaded() throws Exception {
		// With ft=image and an empty subdir the entries land in htdocs/webapps/ROOT/custom, as
		// checked below. The extra comment field must come back in the answer beside both names.
		Page p = admin.upload("app?operation=fileUpload&action=save&ft=image&subdir=", "pics.zip",
				zip("a1.gif", "GIF89a", "b2.gif", "GIF89a"), "comment", "holiday");
		assertEquals(200, p.status);
		assertTrue(p.body.contains("a1.gif") && p.body.contains("b2.gif") && p.body.contains("holiday"), p.body);
		File dir = new File("htdocs/webapps/ROOT/custom");
		assertTrue(new File(dir, "a1.gif").exists());
		assertFalse(new File(dir, "pics.zip").exists(), "the zip is removed after unpacking");
		assertTrue(admin.get("app?operation=fileList&ft=image").body.contains("b2.gif"));

		// fn is a path relative to the run directory; no absPath flag is given.
		p = admin.get("app?operation=download&fn=" + URLEncoder.encode("htdocs/webapps/ROOT/custom/a1.gif", "UTF-8"));
		assertEquals("GIF89a", p.body);
		assertTrue(p.header("Content-Disposition").contains("a1.gif"));
	}

	@Test
	void uploadStaysInItsFolderAndStoresNoPages() throws Exception {
		File dir = new File("htdocs/webapps/ROOT/dnload");
		assertTrue(admin.upload("app?operation=fileUpload&action=save&ft=dnload&subdir=week1", "plan.txt", "p".getBytes()).body.contains("plan.txt"));
		assertTrue(new File(dir, "week1/plan.txt").exists());
		// Only the file system is checked here, not the answer. The ../ would reach a sibling of
		// dnload.
		admin.upload("app?operation=fileUpload&action=save&ft=dnload&subdir=../week2", "plan.txt", "p".getBytes());
		assertFalse(new File(dir, "../week2").exists(), "a sub directory outside the upload folder is refused");

		// A JSP must be refused with the error text and must not be written at all.
		Page p = admin.upload("app?operation=fileUpload&action=save&ft=dnload&subdir=", "page.jsp", "<%= 6 * 7 %>".getBytes());
		assertTrue(p.body.contains("Unable to upload"), p.body);
		assertFalse(new File(dir, "page.jsp").exists(), "a page the server would run is not stored under the web root");
	}

	@Test
	void downloadSendsOnlyFilesBelowTheWebRoot() throws Exception {
		admin.upload("app?operation=fileUpload&action=save&ft=dnload&subdir=", "d.txt", "dl".getBytes());
		String abs = new File("htdocs/webapps/ROOT/dnload/d.txt").getAbsolutePath();
		// absPath=1 takes an absolute path, which is served because it points below the web root.
		assertEquals("dl", admin.get("app?operation=download&absPath=1&fn=" + URLEncoder.encode(abs, "UTF-8")).body);
		// Passes whatever the answer is, as long as the mapping file's content (which contains
		// requestMap) is not in it. Both the relative and the absolute form are tried.
		assertFalse(admin.get("app?operation=download&fn=config/WorkerMappings.xml").body.contains("requestMap"));
		String cfg = new File("config/WorkerMappings.xml").getAbsolutePath();
		assertFalse(admin.get("app?operation=download&absPath=1&fn=" + URLEncoder.encode(cfg, "UTF-8")).body.contains("requestMap"));
	}

	@Test
	void unknownOperationEditorCssAndBoundary() {
		assertEquals(404, admin.get("app?operation=noSuchThing").status);
		Page css = admin.get("app?operation=editorCss");
		assertTrue(css.header("Content-Type").startsWith("text/css") && css.body.contains("background-color"));
		Page b = admin.post("app?operation=cssBoundary", "siteName", "RootDir", "r2f", "true", "data", "<p>x</p>");
		assertTrue(b.body.contains("CSSBoundaryStart"), b.body);
	}

	@Test
	void customHeadersAndBrowsersRefusedOnPortWhereDisallowed() throws Exception {
		// The # line is a comment line of the file. A fresh anonymous Browser must still get the
		// header. The file is not removed afterwards.
		Files.writeString(Path.of("config/CustomHttpHeaders.txt"), "# test\nX-Served-By: test-run\n");
		assertEquals("test-run", new Browser().get("app?operation=login").header("X-Served-By"));
		// The test depends on the property taking effect without a restart. The default Browser
		// sends a Firefox agent and is refused; a non-browser agent still gets 200. The property
		// is cleared in finally so later tests are not refused.
		System.setProperty("disallow.browser.for.primary.http", "true");
		try {
			assertEquals(403, new Browser().get("app?operation=login").status);
			assertEquals(200, new Browser("SynaManCli/1.0").get("app?operation=login").status);
		} finally {
			System.clearProperty("disallow.browser.for.primary.http");
		}
	}

	@Test
	void hostBasedSiteHasItsOwnPagesAndImageFolder() throws Exception {
		Path site = Path.of("htdocs/webapps/ROOT/profiles/127.0.0.1");
		Files.createDirectories(site);
		Files.writeString(site.resolve("FileNotFound.jsp"), "page of site 127");
		// hostBased is put into StaticConfig's private Properties through reflection, so nothing
		// is written to disk.
		java.lang.reflect.Field f = StaticConfig.class.getDeclaredField("props");
		f.setAccessible(true);
		java.util.Properties props = (java.util.Properties) f.get(StaticConfig.getInstance());
		props.setProperty("hostBased", "true"); // as config/StaticConfig.properties would set it
		try {
			// With hostBased, the unknown operation shows the site's own FileNotFound.jsp. Its
			// body is trimmed for the comparison.
			assertEquals("page of site 127", admin.get("app?operation=noSuchThing").body.trim());
			admin.upload("app?operation=fileUpload&action=save&ft=image&subdir=", "logo.gif", "GIF89a".getBytes(StandardCharsets.UTF_8));
			assertTrue(Files.exists(site.resolve("resources/logo.gif")));
		} finally {
			props.remove("hostBased");
			try (java.util.stream.Stream<Path> s = Files.walk(site)) {
				// Reverse order deletes children before their folders; File.delete fails on a
				// non-empty folder.
				s.sorted(java.util.Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
			}
		}
	}

	@Test
	void clientApplicationZipIsLoadedAndAnswers() throws Exception {
		Path src = Files.createTempDirectory("clientapp");
		Path java = src.resolve("shopapp/Hello.java");
		Files.createDirectories(java.getParent());
		Files.writeString(java, "package shopapp; public class Hello extends com.velronia.sradef.servlet.helper.MailHelper {"
				+ " public boolean handle() { displayText(\"hello from shop\"); return true; } }");
		// Compiles against the test classpath so MailHelper resolves. Exit code 0 means the
		// compile succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
				"-d", src.toString(), java.toString()));
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(jar)) {
			z.putNextEntry(new ZipEntry("shopapp/Hello.class"));
			z.write(Files.readAllBytes(src.resolve("shopapp/Hello.class")));
		}
		// Created before loading; the check at the end expects CC_shop.jsp to be copied here from
		// the zip.
		new File("htdocs/webapps/ROOT/profiles/shop").mkdirs();
		File apps = new File("data/clientApps");
		apps.mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(apps, "shop.zip")))) {
			z.putNextEntry(new ZipEntry("shop.jar"));
			z.write(jar.toByteArray());
			z.putNextEntry(new ZipEntry("ClientMappings.xml"));
			// secLevel 0 lets the anonymous Browser below call the operation.
			z.write("<m><requestMap operation=\"shopHello\" class=\"shopapp.Hello\" secLevel=\"0\"/></m>".getBytes(StandardCharsets.UTF_8));
			z.putNextEntry(new ZipEntry("CC_shop.jsp"));
			z.write("shop page".getBytes(StandardCharsets.UTF_8));
		}
		HashMap map = new HashMap();
		// loadApps fills the map keyed by operation name. The mapping reaches requests only after
		// addMapping registers it with WorkerFactory.
		ClientAppLoader.getInstance().loadApps(map);
		WorkerFactory.getInstance().addMapping((OperationMapping) map.get("shopHello"));

		assertEquals("hello from shop", new Browser().get("app?operation=shopHello").body);
		assertTrue(new File("htdocs/webapps/ROOT/profiles/shop/CC_shop.jsp").exists());
	}

	@Test
	void templatesFromLayoutFileAndSyncServer() throws Exception {
		Path d = Files.createTempDirectory("templates");
		Files.writeString(d.resolve("templatelist.xml"), "<templates><template><category>Shop</category><subcat>Plain</subcat>"
				+ "<name>Basic</name><dirName>basic</dirName></template></templates>");
		// Loaded by name with no import. It is started on proxyPort and serves files from d.
		// TestServer points the program's HTTP proxy at that port, so the request for
		// templates.example is expected to reach it.
		Class<?> standIn = Class.forName("MakerStandIn");
		standIn.getMethod("start", int.class, Path.class).invoke(null, TestServer.proxyPort(), d);
		List list = new ArrayList();
		try {
			AppConfig.getInstance().addConfigValue("syncServer", "templates.example", AppConfig.TYPE_STRING);
			assertTrue(new TemplateSyncer().loadRemoteTemplates(list));
		} finally {
			// Stopped in finally so a failed load does not leave the port taken.
			standIn.getMethod("stop").invoke(null);
		}
		// The display name joins category, subcategory and name with " / ".
		assertEquals("Shop / Plain / Basic", ((TemplateInfo) list.get(0)).getDisplayName());

		Files.writeString(d.resolve("layout.xml"), "<layout><header>H</header><footer>F</footer><centerBody>C</centerBody>"
				+ "<metaData>M</metaData><parts><resources><r>site.css</r></resources></parts></layout>");
		StringBuffer header = new StringBuffer(), center = new StringBuffer();
		List resources = new ArrayList();
		// Reads a local layout file. The second and fourth buffers are passed but not inspected.
		new TemplateSyncer().loadLayout(d.resolve("layout.xml").toString(), header, new StringBuffer(), center, new StringBuffer(), resources);
		assertEquals("H/C/[site.css]", header + "/" + center + "/" + resources);
	}

	@Test
	void boundaryAnswerIsWrittenInTheEncodingItDeclares() {
		// %E9 is é in ISO-8859-1, and the content type declares no charset.
		byte[] form = "siteName=RootDir&r2f=true&data=%3Cp%3Ecaf%E9%3C%2Fp%3E".getBytes(StandardCharsets.ISO_8859_1);
		Page b = admin.post("app?operation=cssBoundary", "application/x-www-form-urlencoded", form);
		// The answer is decoded as ISO-8859-1 and must contain é as that one byte. b.body, decoded
		// as UTF-8, only serves as the failure message.
		assertTrue(new String(b.bytes, StandardCharsets.ISO_8859_1).contains("<p>caf\u00e9</p>"), b.body);
	}
}
