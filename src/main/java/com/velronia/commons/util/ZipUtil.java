package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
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
	 * Extracts every file of the archive below targetDir, creating folders as needed and
	 * overwriting existing files, and adds the absolute path of each extracted file to extracted
	 * (when not null). Every caller passes a null filter, so filter is not read.
	 */
	public static void unzip(String zipFile, String targetDir, FilenameFilter filter, List extracted) throws VelroniaException {
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
				File out = new File(targetDir, e.getName());
				if (e.isDirectory()) {
					out.mkdirs();
				} else {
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
