package com.velronia.commons.net.mail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A raw MIME mail read from a file into memory; headers can be removed while every other byte
 * stays as it was.
 */
public class MailFile {

	private byte[] contents;

	public MailFile(File file) throws IOException {
		contents = Files.readAllBytes(file.toPath());
	}

	/** Removes every occurrence of the header (with its folded lines) from the mail's header block. */
	public void removeHeader(String name) {
		String text = new String(contents, StandardCharsets.ISO_8859_1);
		StringBuilder out = new StringBuilder(text.length());
		String prefix = name.toLowerCase() + ":";
		boolean dropping = false;
		int pos = 0;
		while (pos < text.length()) {
			int end = text.indexOf('\n', pos);
			end = end < 0 ? text.length() : end + 1;
			String line = text.substring(pos, end);
			if (line.trim().length() == 0) {
				// End of the header block: the body is kept as it is
				out.append(text, pos, text.length());
				break;
			}
			boolean folded = line.charAt(0) == ' ' || line.charAt(0) == '\t';
			if (!folded) {
				dropping = line.toLowerCase().startsWith(prefix);
			}
			if (!dropping) {
				out.append(line);
			}
			pos = end;
		}
		contents = out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	public byte[] getContents() {
		return contents;
	}
}
