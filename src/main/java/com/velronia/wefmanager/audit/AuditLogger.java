package com.velronia.wefmanager.audit;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Appends audit entries to &lt;dataFolder&gt;Audit.log, one tab-separated line each:
 * time, type, user, client address, status, text. Types: 1 multiple-file download zip, 3 zip or
 * write attempt on a restricted folder, 4 unzip, 5 invalid invitation, 6 quota reached.
 */
public final class AuditLogger {
	private static final AuditLogger instance = new AuditLogger();

	private AuditLogger() { }

	public static AuditLogger getInstance() {
		return instance;
	}

	public void log(HttpServletRequest req, int type, String text, String user) {
		append("Audit.log", req, type, user, 1, text);
	}

	public void logFileEvent(HttpServletRequest req, File file, int type, String user, int status, Object src, String tag) {
		append("Audit.log", req, type, user, status, file.getAbsolutePath());
	}

	public void logFilesEvent(HttpServletRequest req, List<File> files, int type, String user, int status, Object src, String tag) {
		for (File f : files) logFileEvent(req, f, type, user, status, src, tag);
	}

	/** Appends one line to &lt;dataFolder&gt;fileName: time, type, user, client address, status, text. */
	public static synchronized void append(String fileName, HttpServletRequest req, int type, String user, int status, String text) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + type + "\t" + user + "\t"
				+ req.getRemoteAddr() + "\t" + status + "\t" + text.replace('\n', ' ').replace('\r', ' ') + "\n";
		try {
			Files.write(new File(StaticConfig.getInstance().getDataFolder() + fileName).toPath(), line.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, AuditLogger.class, "Unable to write " + fileName + ": " + line, e);
		}
	}
}
