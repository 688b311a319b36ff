/*
 * Checks that the ajaxofd folders service lists a server folder's subfolders for an administrator
 * and nothing for a plain user. Both users ask about the same parent folder through hand-built GWT
 * RPC payloads sent by LoggedInUser.rpc, so only the caller's level differs between the two calls.
 */
package com.velronia.ajaxofd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velronia.ajaxfe.LoggedInUser;
import com.velronia.testutil.TestServer;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The remote folder picker lists server folders for the administrator only. */
class FolderPickerTest {

	/**
	 * Returns the raw response body of getFolderNames with one String argument. The path goes into
	 * the pipe-separated string table unescaped, so a path containing a pipe would split the
	 * payload.
	 */
	private static String folderNames(LoggedInUser who, String path) throws Exception {
		return who.rpc("ajaxofd", "folders", "7|0|6|" + TestServer.url("ajaxofd/") + "|0123456789ABCDEF0123456789ABCDEF|"
				+ "com.velronia.ajaxofd.client.OpenFileDlgService|getFolderNames|java.lang.String/2004016611|" + path + "|1|2|3|4|1|5|6|").body;
	}

	@Test
	void administratorBrowsesUserIsRefused() throws Exception {
		File dir = new File("data/picker/Quarterly").getAbsoluteFile();
		dir.mkdirs();
		// Level 2 makes a login without a user record. The answer only has to start with //OK and
		// mention the folder name, whatever else it lists.
		String answer = folderNames(new LoggedInUser("ofdadmin", null, 2), dir.getParent());
		assertTrue(answer.startsWith("//OK") && answer.contains("Quarterly"), answer);
		// Same folder, plain level-1 user; the exact body is the service's encoding of a null
		// result.
		answer = folderNames(new LoggedInUser("ofduser", "ofduser@example.com"), dir.getParent());
		assertEquals("//OK[0,[],0,7]", answer, "a user gets null");
	}
}
