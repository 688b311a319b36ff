package com.velronia.commons.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads text files line by line.
 */
public final class TextFileReader {

	private TextFileReader() {}

	/** The lines of a UTF-8 text file, without line ends. */
	public static List readLines(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}
}
