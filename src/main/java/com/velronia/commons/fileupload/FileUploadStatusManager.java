package com.velronia.commons.fileupload;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.fileupload.ProgressListener;

/**
 * Holds the upload status of each session (keyed by session id) and stops an upload when asked.
 */
public final class FileUploadStatusManager {

	private static final FileUploadStatusManager instance = new FileUploadStatusManager();

	private final Map<String, UploadStatus> statuses = new ConcurrentHashMap<String, UploadStatus>();

	private FileUploadStatusManager() {
	}

	public static FileUploadStatusManager getInstance() {
		return instance;
	}

	/** An upload of the session begins. */
	public void markSessionStart(String sessionId) {
		UploadStatus status = new UploadStatus(true);
		status.setSessionId(sessionId);
		status.setStatusText("Uploading");
		statuses.put(sessionId, status);
	}

	public void register(UploadStatus status) {
		statuses.put(status.getSessionId(), status);
	}

	/** The upload of the session is over (done, failed or aborted). */
	public void remove(String sessionId) {
		statuses.remove(sessionId);
	}

	/** The status of the session's upload, or null when nothing is being uploaded. */
	public UploadStatus getStatus(String sessionId) {
		return sessionId == null ? null : statuses.get(sessionId);
	}

	/** Stops the running upload of the session at its next read. */
	public void abort(String sessionId) {
		UploadStatus status = getStatus(sessionId);
		if (status != null) {
			status.setStatusText("Aborted");
			status.abort();
		}
	}

	/**
	 * A listener for commons-fileupload that records the progress of the session's upload and ends
	 * the parse with an IOException (reported by the parser as a FileUploadException) once the
	 * upload has been aborted.
	 */
	public ProgressListener createListener(final String sessionId) {
		return new ProgressListener() {
			@Override
			public void update(long bytesRead, long contentLength, int item) {
				UploadStatus status = getStatus(sessionId);
				if (status == null) {
					return;
				}
				if (status.isAborted()) {
					FileUploadStatusManager.<RuntimeException>raise(new IOException("Upload aborted"));
				}
				status.setTotalBytes(contentLength);
				status.setBytesRead(bytesRead);
				status.setItemNumber(item);
			}
		};
	}

	// The listener may not declare IOException, but the parser's reads do; this hands it on unchanged.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void raise(Throwable t) throws T {
		throw (T) t;
	}
}
