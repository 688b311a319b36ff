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
	 * The total size of a file, or of every file below a folder that the filter accepts (null
	 * accepts all); 0 when the file does not exist.
	 */
	public static long getSize(File file, FilenameFilter filter) {
		if (!file.isDirectory()) {
			return file.exists() ? file.length() : 0;
		}
		long total = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					total += getSize(f, filter);
				} else if (filter == null || filter.accept(file, f.getName())) {
					total += f.length();
				}
			}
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
