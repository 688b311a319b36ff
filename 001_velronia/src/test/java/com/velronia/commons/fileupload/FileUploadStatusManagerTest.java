package com.velronia.commons.fileupload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.junit.jupiter.api.Test;

/** Issue 8: the session's upload status follows the parse, and an abort ends it. */
class FileUploadStatusManagerTest {

	private static final byte[] BODY = ("--B\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\n" + "x".repeat(300000)
			+ "\r\n--B--\r\n").getBytes(StandardCharsets.ISO_8859_1);

	private static int parse(String sid) throws FileUploadException {
		DiskFileUpload upload = new DiskFileUpload();
		upload.setRepositoryPath(System.getProperty("java.io.tmpdir"));
		upload.setProgressListener(FileUploadStatusManager.getInstance().createListener(sid));
		return upload.parseRequest(new RequestContext() {
			public String getCharacterEncoding() {
				return null;
			}

			public String getContentType() {
				return "multipart/form-data; boundary=B";
			}

			public int getContentLength() {
				return BODY.length;
			}

			public InputStream getInputStream() {
				return new ByteArrayInputStream(BODY);
			}
		}).size();
	}

	@Test
	void progressIsRecordedAndAbortStopsTheUpload() throws Exception {
		FileUploadStatusManager m = FileUploadStatusManager.getInstance();
		m.markSessionStart("s1");
		assertEquals(1, parse("s1"));
		assertEquals(100, m.getStatus("s1").getPercentDone());
		assertEquals(BODY.length, m.getStatus("s1").getBytesRead());

		m.markSessionStart("s2");
		m.abort("s2");
		assertThrows(FileUploadException.class, () -> parse("s2"), "an aborted upload ends as a failed parse");
		m.remove("s2");
		assertEquals(null, m.getStatus("s2"));
	}
}
