package com.velronia.wefmanager.history;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Appends every file transfer to &lt;dataFolder&gt;TransferHistory.log, one tab-separated line each:
 * time, direction (1 download, 2 upload), user, client address, status (1 done), size, path, comment.
 */
public final class TransferHistory {
	private static final TransferHistory instance = new TransferHistory();

	private TransferHistory() { }

	public static TransferHistory getInstance() {
		return instance;
	}

	public synchronized void addEntry(HttpServletRequest req, File file, int direction, String user, int status, Object src, String comment) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + direction + "\t" + user + "\t"
				+ req.getRemoteAddr() + "\t" + status + "\t" + file.length() + "\t" + file.getAbsolutePath() + "\t"
				+ (comment == null ? "" : comment.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ')) + "\n";
		File f = new File(StaticConfig.getInstance().getDataFolder() + "TransferHistory.log");
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			LoggingFW.log(40000, this, "Unable to write transfer history: " + line, e);
		}
	}
}
