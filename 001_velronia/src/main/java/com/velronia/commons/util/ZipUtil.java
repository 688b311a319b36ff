package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives.
 */
public final class ZipUtil {

	private ZipUtil() {}

	public static void unzip(String zipFile, String targetDir) throws VelroniaException {
		unzip(zipFile, targetDir, null, null);
	}

	/**
	 * Extracts every file of the archive that the filter accepts (null accepts all) below
	 * targetDir, creating folders as needed and overwriting existing files, and adds the
	 * absolute path of each extracted file to extracted (when not null).
	 */
	public static void unzip(String zipFile, String targetDir, FilenameFilter filter, List extracted) throws VelroniaException {
		try {
			File root = new File(targetDir).getCanonicalFile();
			try (InputStream fin = new FileInputStream(zipFile); ZipInputStream zin = new ZipInputStream(fin)) {
				for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
					File out = new File(root, e.getName()).getCanonicalFile();
					if (e.isDirectory()) {
						out.mkdirs();
						continue;
					}
					if (filter != null && !filter.accept(out.getParentFile(), out.getName())) {
						continue;
					}
					out.getParentFile().mkdirs();
					FileUtil.copyStreamToFile(out, -1, zin);
					if (extracted != null) {
						extracted.add(out.getAbsolutePath());
					}
				}
			}
		} catch (IOException e) {
			throw new VelroniaException("Unable to extract " + zipFile + ". " + e.getMessage(), e);
		}
	}
}
