// Stand-in for the maker's servers (news, version check, prices, port scan, resource downloads,
// public-IP discovery, template sync). It is not the maker's service: it answers from the files in
// the data folder it is given, says "not available" for a price it lacks and refuses every licence or
// activation question. The program reaches it as its HTTP proxy (AppConfig httpProxyHost /
// httpProxyPort), so the requests carry the maker's URLs and no URL in the program changes.
//
// By hand:  java stubs/MakerStandIn.java 8899 stubs/data      (listens on 127.0.0.1 only)
// In a test: MakerStandIn.start(port, dataDir) / stop() (stubs/ is a test source folder).
//
// Answers, whatever the host in the URL:
//   .../News.do                          data/news.xml (the XML NewsManager reads)
//   app?operation=pscan&pr=p1,p2         "open=..." and "closed=..." lines: the listed ports tried on
//                                        the requesting address (this machine)
//   app?operation=myip                   the requesting address (loopback)
//   app?operation=price&pid=<id>...      the price of that id in data/prices.txt ("id price" lines), else "not available"
//   app?operation=wsSiteSync...          data/templatelist.xml
//   app?operation=<anything else>        403 "refused" (activation, licence notices, ...)
//   any other path                       the data file named by the path's last part
//                                        (LatestBuild.txt for the version check, templates, ...), else 404

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class MakerStandIn {

	private static HttpServer server;
	private static Path data;

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.out.println("Usage: java stubs/MakerStandIn.java <port> <data folder>");
			return;
		}
		start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Maker stand-in on 127.0.0.1:" + args[0] + ", data " + Path.of(args[1]).toAbsolutePath());
	}

	public static synchronized void start(int port, Path dataFolder) throws IOException {
		stop();
		data = dataFolder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", MakerStandIn::answer);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		Map<String, String> q = query(uri.getRawQuery());
		InetAddress requester = ex.getRemoteAddress().getAddress();
		String op = q.get("operation");
		if (path.endsWith("/News.do")) {
			file(ex, "news.xml");
		} else if (op == null) {
			file(ex, path.substring(path.lastIndexOf('/') + 1));
		} else if (op.equals("pscan")) {
			StringBuilder open = new StringBuilder(), closed = new StringBuilder();
			for (String p : q.get("pr").split(",")) {
				StringBuilder sb = isOpen(requester, Integer.parseInt(p)) ? open : closed;
				sb.append(sb.length() > 0 ? "," : "").append(p);
			}
			send(ex, 200, "open=" + open + "\nclosed=" + closed + "\n");
		} else if (op.equals("myip")) {
			send(ex, 200, requester.getHostAddress());
		} else if (op.equals("price")) {
			Properties prices = new Properties();
			Path f = data.resolve("prices.txt");
			if (Files.isRegularFile(f)) {
				try (Reader r = Files.newBufferedReader(f)) {
					prices.load(r);
				}
			}
			send(ex, 200, prices.getProperty(q.getOrDefault("pid", ""), "not available"));
		} else if (op.equals("wsSiteSync")) {
			file(ex, "templatelist.xml");
		} else {
			send(ex, 403, "refused: this stand-in answers no licence or activation question");
		}
	}

	private static boolean isOpen(InetAddress host, int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), 2000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void file(HttpExchange ex, String name) throws IOException {
		Path f = data.resolve(name);
		if (!Files.isRegularFile(f)) {
			send(ex, 404, "not found: " + name);
			return;
		}
		byte[] b = Files.readAllBytes(f);
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
