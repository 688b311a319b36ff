package com.velronia.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velronia.commons.ant.AntUtil;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.xml.XmlConfigReader;
import com.velronia.testutil.TestCrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the public-link store, zip upload, invites, templates and config reading rest on. */
class CommonsUtilTest {

	@TempDir
	File tmp;

	@Test
	void linkLineKeepsSeparatorsInTheLastFieldAndSkipsEmptyTokens() {
		Tokenizer t = new Tokenizer("1488|admin||id7|a.txt:b|c.txt", "|");
		assertEquals(5, t.countTokens());
		assertEquals("id7", t.getToken(2));
		assertEquals("a.txt:b|c.txt", t.getRemainder(2));
		assertEquals("", t.getRemainder(4));
		assertEquals("dc1", new Tokenizer(" dc1 : 636", ':', true).getToken(0));
	}

	private File zip(String... entries) throws IOException {
		File z = new File(tmp, "in.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z))) {
			for (String e : entries) {
				out.putNextEntry(new ZipEntry(e));
				out.write(e.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return z;
	}

	@Test
	void unzipExtractsAndLists() throws Exception {
		File dir = new File(tmp, "out");
		List<String> got = new ArrayList<>();
		ZipUtil.unzip(zip("a.jpg", "sub/b.png").getPath(), dir.getPath(), null, got);
		assertEquals(2, got.size());
		assertEquals("sub/b.png", GeneralUtil.readFile(new File(dir, "sub/b.png")));
	}

	@Test
	void decryptReversesEncryptOnlyWithTheSameKey() throws Exception {
		String enc = TestCrypt.encrypt("inst|1700000000000|1|a@b.c", "k1");
		assertEquals("inst|1700000000000|1|a@b.c", AntUtil.decrypt(enc, "k1"));
		assertThrows(VelroniaException.class, () -> AntUtil.decrypt(enc, "k2"));
	}

	@Test
	void templateTokensUseTheGivenDelimiter() {
		Hashtable<String, String> ht = new Hashtable<>();
		ht.put("EndUserName", "Ann");
		assertEquals("Hi Ann, #EndUserName#", CommonUtils.replaceTokens("Hi ##EndUserName##, #EndUserName#", ht, "##"));
		assertEquals("Hi Ann", CommonUtils.replaceTokens("Hi #EndUserName#", ht));
	}

	@Test
	void configReaderFindsNodesWithinDepthOnly() {
		XmlConfigReader r = new XmlConfigReader();
		assertTrue(r.readConfig("<r><status>ok</status><a><dataRecords><x>1</x></dataRecords></a></r>"));
		assertEquals("ok", r.getEmbeddedNodeValue("status", "oops"));
		assertEquals("oops", r.getEmbeddedNodeValue("missing", "oops"));
		assertNull(r.goDeepAndGetElementNode("dataRecords", 1));
		assertEquals("1", r.getEmbeddedNodeValue(r.goDeepAndGetElementNode("dataRecords", 2), "x"));
		assertTrue(!r.readConfig("not xml"));
	}
}
