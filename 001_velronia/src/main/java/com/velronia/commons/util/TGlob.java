package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File and URL helpers used by the 002 handlers.
 */
public final class TGlob {

	public static final String FILE_SEP = SysProps.FS;

	private TGlob() {}

	public static String getFileContents(String fileName) throws IOException {
		return GeneralUtil.readFile(new File(fileName));
	}

	public static String getFileContents(File file) throws IOException {
		return GeneralUtil.readFile(file);
	}

	/** Writes the text to the file as UTF-8. */
	public static void saveToFile(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String fetchUrl(String url) throws VelroniaException {
		return GeneralUtil.fetchUrl(url);
	}

	public static void writeFileToOutputStream(File file, OutputStream out) throws IOException {
		FileUtil.copyFileToStream(file, out);
	}
}
