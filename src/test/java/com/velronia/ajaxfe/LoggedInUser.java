package com.velronia.ajaxfe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velronia.sradef.BootLoader;
import com.velronia.testutil.TestServer;
import com.velronia.wefmanager.users.UserManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * A user with a home folder, logged in over HTTP. {@link #request()} is a request of that very
 * session (the one Tomcat keeps), as the RPC servlet hands it to FileManager.
 */
public final class LoggedInUser extends TestServer.Browser {
	public final File home;

	public LoggedInUser(String login, String email) throws Exception {
		this(login, email, 1);
	}

	/** level 2: an administrator (a login without a user record). */
	public LoggedInUser(String login, String email, int level) throws Exception {
		TestServer.start();
		home = new File("data/homes/" + login).getAbsoluteFile();
		home.mkdirs();
		if (level == 2) com.velronia.sradef.config.SecurityManager.getInstance().addUser(login, "Pw-" + login, "", 2);
		else UserManager.getInstance().addOrModifyUser(login + " Tester", null, login, "Pw-" + login, "", email, 0, home.getPath(), "-1");
		assertEquals(302, post("app", "operation", "login", "login", login, "password", "Pw-" + login).status, "login of " + login);
	}

	/** A GWT RPC call (protocol 7) of a method whose parameters the caller has already encoded. */
	public TestServer.Page rpc(String module, String servicePath, String payload) {
		return post(module + "/" + servicePath, "text/x-gwt-rpc; charset=utf-8", payload.getBytes(StandardCharsets.UTF_8),
				"X-GWT-Permutation", "TEST", "X-GWT-Module-Base", TestServer.url(module + "/"));
	}

	public static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A request of this user's session, the one Tomcat keeps. */
	public HttpServletRequest request() throws Exception {
		String id = null;
		for (HttpCookie c : cookies.getCookieStore().getCookies()) if (c.getName().equals("JSESSIONID")) id = c.getValue();
		Field f = BootLoader.class.getDeclaredField("tomcat");
		f.setAccessible(true);
		Context ctx = (Context) ((Tomcat) f.get(null)).getHost().findChild("");
		return request(ctx.getManager().findSession(id).getSession());
	}

	/** A request from 127.0.0.1 of the given session (no parameters). */
	public static HttpServletRequest request(HttpSession session) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpServletRequest) Proxy.newProxyInstance(LoggedInUser.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getSession": return session;
					case "getRemoteAddr": return "127.0.0.1";
					case "getAttribute": return attributes.get(a[0]);
					case "setAttribute": return attributes.put((String) a[0], a[1]);
					case "removeAttribute": return attributes.remove(a[0]);
					default:
						Class<?> t = m.getReturnType();
						return t == boolean.class ? Boolean.FALSE : t == int.class ? Integer.valueOf(0) : t == long.class ? Long.valueOf(0) : null;
					}
				});
	}

	/** A session that holds nobody (as after a time-out). */
	public static HttpSession emptySession() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpSession) Proxy.newProxyInstance(LoggedInUser.class.getClassLoader(), new Class<?>[] { HttpSession.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getAttribute": return attributes.get(a[0]);
			case "setAttribute": return attributes.put((String) a[0], a[1]);
			case "getId": return "expired";
			default: return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == long.class ? Long.valueOf(0) : null;
			}
		});
	}
}
