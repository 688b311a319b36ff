package com.velronia.commons.comments;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Properties;

/**
 * Keeps one note per file. Each note is a small properties file in the folder the caller gives,
 * named after a digest of the target's absolute path.
 */
public final class CommentStore {

	private static final CommentStore instance = new CommentStore();

	private CommentStore() {
	}

	public static CommentStore getInstance() {
		return instance;
	}

	/** The note of target, or null when it has none. */
	public synchronized FileComment fetchComment(File dir, File target) {
		File store = storeFile(dir, target);
		if (!store.exists()) {
			return null;
		}
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(store.toPath(), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to read the note of " + target + ". " + e.getMessage());
			return null;
		}
		return new FileComment(p.getProperty("author", ""), p.getProperty("note", ""), GeneralUtil.toLong(p.getProperty("createdOn")),
				GeneralUtil.toLong(p.getProperty("lastModifiedOn")));
	}

	/** Stores the note of target (a blank note removes it); the creation time of an earlier note is kept. */
	public synchronized void saveComment(File dir, File target, String note, String author) {
		File store = storeFile(dir, target);
		if (note == null || note.trim().length() == 0) {
			store.delete();
			return;
		}
		FileComment old = fetchComment(dir, target);
		long now = System.currentTimeMillis();
		Properties p = new Properties();
		p.setProperty("file", target.getAbsolutePath());
		p.setProperty("author", author == null ? "" : author);
		p.setProperty("note", note);
		p.setProperty("createdOn", String.valueOf(old == null ? now : old.getCreatedOn()));
		p.setProperty("lastModifiedOn", String.valueOf(now));
		dir.mkdirs();
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(store.toPath()), StandardCharsets.UTF_8)) {
			p.store(out, null);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to save the note of " + target + ". " + e.getMessage());
		}
	}

	private static File storeFile(File dir, File target) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(target.getAbsoluteFile().toPath().normalize().toString().getBytes(StandardCharsets.UTF_8));
			return new File(dir, HexFormat.of().formatHex(d) + ".note");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
