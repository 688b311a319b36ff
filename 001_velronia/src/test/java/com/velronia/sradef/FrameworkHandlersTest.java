package com.velronia.sradef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velronia.sradef.clientapps.ClientAppLoader;
import com.velronia.sradef.metadata.OperationMapping;
import com.velronia.sradef.servlet.helper.WorkerFactory;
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
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 12: the framework's own handlers, the browser filter and client applications. */
class FrameworkHandlersTest {

	private static Browser admin;

	@BeforeAll
	static void start() {
		TestServer.start();
		com.velronia.sradef.config.SecurityManager.getInstance().addUser("fwadmin", "fw-pass", "", 2);
		admin = new Browser();
		admin.post("app", "operation", "login", "login", "fwadmin", "password", "fw-pass");
	}

	private static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bos)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				z.putNextEntry(new ZipEntry(namesAndContents[i]));
				z.write(namesAndContents[i + 1].getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return bos.toByteArray();
	}

	@Test
	void imageZipIsUnpackedListedAndDownloaded() throws Exception {
		Page p = admin.upload("app?operation=fileUpload&action=save&ft=image&subdir=", "pics.zip",
				zip("a1.gif", "GIF89a", "b2.gif", "GIF89a"), "comment", "holiday");
		assertEquals(200, p.status);
		assertTrue(p.body.contains("a1.gif") && p.body.contains("b2.gif") && p.body.contains("holiday"), p.body);
		File dir = new File("htdocs/webapps/ROOT/custom");
		assertTrue(new File(dir, "a1.gif").exists());
		assertFalse(new File(dir, "pics.zip").exists(), "the zip is removed after unpacking");
		assertTrue(admin.get("app?operation=fileList&ft=image").body.contains("b2.gif"));

		p = admin.get("app?operation=download&fn=" + URLEncoder.encode("htdocs/webapps/ROOT/custom/a1.gif", "UTF-8"));
		assertEquals("GIF89a", p.body);
		assertTrue(p.header("Content-Disposition").contains("a1.gif"));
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
	void browsersRefusedOnPortWhereDisallowed() throws Exception {
		System.setProperty("disallow.browser.for.primary.http", "true");
		try {
			java.net.http.HttpClient c = java.net.http.HttpClient.newHttpClient();
			java.util.function.Function<String, Integer> status = ua -> {
				try {
					return c.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(TestServer.url("app?operation=login")))
							.header("User-Agent", ua).build(), java.net.http.HttpResponse.BodyHandlers.discarding()).statusCode();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			};
			assertEquals(403, status.apply("Mozilla/5.0 (X11; Linux x86_64) Firefox/120.0"));
			assertEquals(200, status.apply("SynaManCli/1.0"));
		} finally {
			System.clearProperty("disallow.browser.for.primary.http");
		}
	}

	@Test
	void clientApplicationZipIsLoadedAndAnswers() throws Exception {
		Path src = Files.createTempDirectory("clientapp");
		Path java = src.resolve("shopapp/Hello.java");
		Files.createDirectories(java.getParent());
		Files.writeString(java, "package shopapp; public class Hello extends com.velronia.sradef.servlet.helper.MailHelper {"
				+ " public boolean handle() { displayText(\"hello from shop\"); return true; } }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
				"-d", src.toString(), java.toString()));
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(jar)) {
			z.putNextEntry(new ZipEntry("shopapp/Hello.class"));
			z.write(Files.readAllBytes(src.resolve("shopapp/Hello.class")));
		}
		new File("htdocs/webapps/ROOT/profiles/shop").mkdirs();
		File apps = new File("data/clientApps");
		apps.mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(apps, "shop.zip")))) {
			z.putNextEntry(new ZipEntry("shop.jar"));
			z.write(jar.toByteArray());
			z.putNextEntry(new ZipEntry("ClientMappings.xml"));
			z.write("<m><requestMap operation=\"shopHello\" class=\"shopapp.Hello\" secLevel=\"0\"/></m>".getBytes(StandardCharsets.UTF_8));
			z.putNextEntry(new ZipEntry("CC_shop.jsp"));
			z.write("shop page".getBytes(StandardCharsets.UTF_8));
		}
		HashMap map = new HashMap();
		ClientAppLoader.getInstance().loadApps(map);
		WorkerFactory.getInstance().addMapping((OperationMapping) map.get("shopHello"));

		assertEquals("hello from shop", new Browser().get("app?operation=shopHello").body);
		assertTrue(new File("htdocs/webapps/ROOT/profiles/shop/CC_shop.jsp").exists());
	}
}
