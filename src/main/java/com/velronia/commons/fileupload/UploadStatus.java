package com.velronia.commons.fileupload;

/**
 * The progress of the upload of one session. A status made with transferring=false only carries a
 * message for the client (no bytes move behind it); the flag changes nothing else.
 */
public class UploadStatus {

	private final long startTime = System.currentTimeMillis();
	private String sessionId;
	private String statusText = "";
	private String message = "";
	private volatile long totalBytes = -1;
	private volatile long bytesRead = 0;
	private volatile int itemNumber = 0;
	private volatile boolean aborted = false;

	public UploadStatus(boolean transferring) {
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** -1 while the size is unknown. */
	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	public void setBytesRead(long bytesRead) {
		this.bytesRead = bytesRead;
	}

	/** The number of the part being received (1 for the first). */
	public int getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(int itemNumber) {
		this.itemNumber = itemNumber;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void abort() {
		aborted = true;
	}

	/** 0 to 100. */
	public int getPercentDone() {
		return totalBytes > 0 ? (int) Math.min(100, bytesRead * 100 / totalBytes) : 0;
	}

	public long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	/** Bytes per second so far. */
	public long getSpeed() {
		long ms = getElapsedTime();
		return ms > 0 ? bytesRead * 1000 / ms : 0;
	}

	/** Estimated ms left, -1 when unknown. */
	public long getTimeRemaining() {
		long speed = getSpeed();
		return totalBytes > 0 && speed > 0 ? (totalBytes - bytesRead) * 1000 / speed : -1;
	}
}
