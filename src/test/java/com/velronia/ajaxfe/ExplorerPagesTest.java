/*
 * Logs in a test user and fetches the pages that host the explorer, the upload panel and the
 * folder picker. For each page it checks that the page loads its GWT script and contains its host
 * element.
 */
package com.velronia.ajaxfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velronia.testutil.TestServer.Page;

import org.junit.jupiter.api.Test;

/** The pages that host the three GWT widgets. */
class ExplorerPagesTest {

	@Test
	void explorerUploadAndPickerPages() throws Exception {
		LoggedInUser b = new LoggedInUser("gwtpages", "gwtpages@example.com");
		// Both operations must serve the explorer page with status 200. The operation name is used
		// as the assertion message.
		for (String op : new String[] {"explore", "mdh"}) {
			Page p = b.get("app?operation=" + op);
			assertEquals(200, p.status, op);
			assertTrue(p.body.contains("ajaxfe/ajaxfe.nocache.js") && p.body.contains("id=\"explorer\""), op + " hosts the explorer: " + p.body);
		}
		Page up = b.get("AjaxFileUpload.jsp");
		assertTrue(up.body.contains("ajaxfu/ajaxfu.nocache.js") && up.body.contains("id=\"uploadPanel\""), up.body);
		// The value parameter decodes to /tmp/<x>. The page must echo it into the homeFolder field
		// with '<' escaped as &lt;.
		Page picker = b.get("FolderPicker.jsp?field=homeFolder&value=%2Ftmp%2F%3Cx%3E");
		assertTrue(picker.body.contains("ajaxofd/ajaxofd.nocache.js") && picker.body.contains("name=\"homeFolder\" value=\"/tmp/&lt;x>\""), picker.body);
	}
}
