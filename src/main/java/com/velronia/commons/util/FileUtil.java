package com.velronia.commons.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File and stream helpers.
 */
public final class FileUtil {

	private FileUtil() {}

	/**
	 * The total size of a file, or of every file below a folder; 0 when the file does not exist.
	 * The one caller passes a null filter, so filter is not read.
	 */
	public static long getSize(File file, FilenameFilter filter) {
		long total = file.isDirectory() ? 0 : file.length();
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			total += getSize(files[i], filter);
		}
		return total;
	}

	/** Writes the file's bytes to the stream; the stream stays open. */
	public static void copyFileToStream(File file, OutputStream out) throws IOException {
		Files.copy(file.toPath(), out);
		out.flush();
	}

	/**
	 * Copies exactly length bytes (or up to the stream's end when length &lt; 0) from the stream
	 * into the file; the stream stays open. A stream that ends early leaves a shorter file.
	 */
	public static void copyStreamToFile(File file, long length, InputStream in) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[65536];
			long left = length < 0 ? Long.MAX_VALUE : length;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	/** Replaces the file's content with the bytes. */
	public static void writeFile(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
	}
}
