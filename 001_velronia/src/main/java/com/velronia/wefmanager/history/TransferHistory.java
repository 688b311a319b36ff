package com.velronia.wefmanager.history;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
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
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8)) {
			w.write(line);
		} catch (IOException e) {
			LoggingFW.log(40000, this, "Unable to write transfer history: " + line, e);
		}
	}
}
