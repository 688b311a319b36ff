/*
 * Walks an installation through its first page, the setup step that sets the administrator's
 * password, a refused and an accepted login, and the page the redirect leads to. One Browser keeps
 * its session cookie across all steps. The test expects the installation not to be set up yet,
 * since the first page still links the setup.
 */
package com.velronia.sradef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velronia.testutil.TestServer;
import com.velronia.testutil.TestServer.Browser;
import com.velronia.testutil.TestServer.Page;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** First page, administrator from the setup step, login, Home's routing. */
class StartLoginTest {

	@BeforeAll
	static void start() {
		TestServer.start();
	}

	/**
	 * A login page is recognised by a password field together with an element whose value is
	 * "login".
	 */
	private static boolean isLoginPage(Page p) {
		return p.body.contains("name=\"password\"") && p.body.contains("value=\"login\"");
	}

	@Test
	void firstPageLoginAndHome() {
		Browser b = new Browser();
		Page p = b.get("");
		assertEquals(200, p.status);
		assertTrue(isLoginPage(p), "the first page asks for a login");
		assertTrue(p.body.contains("operation=setup"), "a new installation links the setup");

		// The answer is not checked. The two logins below show whether step3 stored the matching
		// passwords for "admin".
		b.post("app", "operation", "setup", "st", "step3", "password1", "Adm1n-pw", "password2", "Adm1n-pw");

		p = b.post("app", "operation", "login", "login", "admin", "password", "wrong");
		assertTrue(isLoginPage(p) && p.body.contains("Invalid login or password"), "a wrong password is refused");

		p = b.post("app", "operation", "login", "login", "admin", "password", "Adm1n-pw");
		assertEquals(302, p.status);
		// The login was first asked for at the root, so the redirect goes back to "/".
		assertEquals("/", p.header("Location"), "back to the page that asked for the login");

		p = b.get(p.header("Location"));
		assertEquals(200, p.status);
		assertFalse(isLoginPage(p));
		// The administrator without a serial is routed to a page that mentions darji.
		assertTrue(p.body.contains("darji"), "the administrator without a serial goes to darji: " + p.body);
	}
}
