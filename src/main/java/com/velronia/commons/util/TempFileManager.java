package com.velronia.commons.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Creates temporary files, by default in the folder named by system property
 * <code>velronia.temp.dir</code> (else java.io.tmpdir).
 */
public final class TempFileManager {

	private static final TempFileManager INSTANCE = new TempFileManager();

	private TempFileManager() {}

	public static TempFileManager getInstance() {
		return INSTANCE;
	}

	/**
	 * A new empty file with the given suffix (".tmp" when null) in dir (the default folder when
	 * null), deleted when the JVM exits if deleteOnExit.
	 */
	public File createTempFile(String suffix, boolean deleteOnExit, File dir) throws IOException {
		if (dir == null) {
			dir = new File(System.getProperty("velronia.temp.dir", System.getProperty("java.io.tmpdir")));
		}
		dir.mkdirs();
		File f = Files.createTempFile(dir.toPath(), "vel", suffix == null ? ".tmp" : suffix).toFile();
		if (deleteOnExit) {
			f.deleteOnExit();
		}
		return f;
	}
}
