package com.velronia.testutil;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velronia.commons.exception.InvalidInputException;
import com.velronia.sradef.BootLoader;
import com.velronia.sradef.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the whole program once per JVM, as ServerService does, and talks to it over HTTP.
 * <p>
 * Surefire runs in {@code target/run}, a copy of {@code config/} and {@code htdocs/}.
 * {@link #start()} (call it from {@code @BeforeAll}; later calls return at once) first removes
 * what earlier runs wrote there ({@code data/}, {@code config/*.properties}, {@code config/*.dat}),
 * then sets {@code httpPort} = a free port, and {@code httpProxyHost}=127.0.0.1 /
 * {@code httpProxyPort} = {@link #proxyPort()} (another free port, where nothing listens unless a
 * test starts the maker-server stand-in there), so no request for the maker's servers leaves the
 * machine. Then it runs {@code BootLoader.main}
 * (Tomcat, then Ignition). The server runs in the test's JVM: tests may read and change
 * {@code AppConfig}, {@code SecurityManager} and the other singletons directly.
 * <pre>
 *   TestServer.start();
 *   TestServer.Browser b = new TestServer.Browser();          // one cookie jar = one session (Firefox agent)
 *   TestServer.Page p = b.get("app?operation=login");         // relative to http://127.0.0.1:port/
 *   p = b.post("app", "operation", "login", "login", "admin", "password", "pw");
 *   assertEquals(302, p.status); p.header("Location"); p.body
 * </pre>
 * Redirects are not followed (use {@link Page#header}).
 */
public final class TestServer {

	private static int port;
	private static int proxyPort;

	private TestServer() {
	}

	public static synchronized void start() {
		if (port != 0) {
			return;
		}
		try {
			clean(Path.of("data"));
			File[] old = new File("config").listFiles((d, n) -> n.endsWith(".properties") || n.endsWith(".dat"));
			for (File f : old == null ? new File[0] : old) {
				f.delete();
			}
			int p = freePort();
			proxyPort = freePort();
			AppConfig c = AppConfig.getInstance();
			c.addConfigValue("httpPort", String.valueOf(p), AppConfig.TYPE_INT);
			c.addConfigValue("httpProxyHost", "127.0.0.1", AppConfig.TYPE_STRING);
			c.addConfigValue("httpProxyPort", String.valueOf(proxyPort), AppConfig.TYPE_INT);
			BootLoader.main(new String[0]);
			port = p;
		} catch (IOException | InvalidInputException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int port() {
		return port;
	}

	/** The port the program uses as its HTTP proxy for the maker's servers. */
	public static int proxyPort() {
		return proxyPort;
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + port + "/" + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** Sets a config value, adding it when it does not exist yet. */
	public static void set(String key, String value) throws Exception {
		if (!AppConfig.getInstance().setConfigValue(key, value)) {
			AppConfig.getInstance().addConfigValue(key, value, AppConfig.TYPE_STRING);
		}
	}

	/** Starts a local SMTP server and points the program's outgoing mail at it. */
	public static GreenMail mailServer() throws Exception {
		GreenMail gm = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		gm.start();
		set("smtpServer", "127.0.0.1");
		set("smtpPort", String.valueOf(gm.getSmtp().getPort()));
		set("smtpSecurity", "None");
		set("smtpUser", "");
		return gm;
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort() < 60000 ? s.getLocalPort() : freePort(); // the program takes ports below 60000
		}
	}

	private static void clean(Path dir) throws IOException {
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
			}
		}
	}

	/** A status, the headers and the body of one answer. */
	public static final class Page {
		public final int status;
		public final String body;
		public final byte[] bytes;
		private final HttpResponse<byte[]> response;

		Page(HttpResponse<byte[]> r) {
			response = r;
			status = r.statusCode();
			bytes = r.body();
			body = new String(bytes, StandardCharsets.UTF_8);
		}

		public String header(String name) {
			return response.headers().firstValue(name).orElse(null);
		}
	}

	/** A client with its own cookies, like one browser. */
	public static class Browser {
		protected final CookieManager cookies = new CookieManager();
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies)
				.followRedirects(HttpClient.Redirect.NEVER).build();
		private final String userAgent;

		public Browser() {
			this("Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0");
		}

		public Browser(String userAgent) {
			this.userAgent = userAgent;
		}

		public Page get(String path) {
			return send(HttpRequest.newBuilder(URI.create(url(path))).GET());
		}

		/** Posts a form: name, value, name, value, ... */
		public Page post(String path, String... nameValues) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
			}
			return post(path, "application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8));
		}

		/** Posts one file as multipart/form-data (field "file") plus plain fields: name, value, ... */
		public Page upload(String path, String fileName, byte[] content, String... nameValues) {
			String b = "----TestBoundary" + System.nanoTime();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				sb.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(nameValues[i])
						.append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
			}
			sb.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
					.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
			byte[] tail = ("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8);
			byte[] all = new byte[head.length + content.length + tail.length];
			System.arraycopy(head, 0, all, 0, head.length);
			System.arraycopy(content, 0, all, head.length, content.length);
			System.arraycopy(tail, 0, all, head.length + content.length, tail.length);
			return post(path, "multipart/form-data; boundary=" + b, all);
		}

		/** Posts a body of the given type with extra headers: name, value, ... */
		public Page post(String path, String contentType, byte[] body, String... headers) {
			HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", contentType)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body));
			for (int i = 0; i + 1 < headers.length; i += 2) {
				rb.header(headers[i], headers[i + 1]);
			}
			return send(rb);
		}

		private Page send(HttpRequest.Builder rb) {
			try {
				return new Page(client.send(rb.header("User-Agent", userAgent).build(), HttpResponse.BodyHandlers.ofByteArray()));
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
