package com.velronia.commons.integration.synaman;

import java.io.File;

/**
 * What came back from one exchange with the server: the state, a message on error, the server's
 * minimum email size and, when MODIFIED, the rewritten mail.
 */
public class CommResult {

	public enum CommResultState { MODIFIED, NO_CHANGE, NO_LICENSE, ERROR }

	private CommResultState state = CommResultState.ERROR;
	private String message;
	private long minEmailSize = -1;
	private File file;

	public CommResultState getState() {
		return state;
	}

	public void setState(CommResultState state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getMinEmailSize() {
		return minEmailSize;
	}

	public void setMinEmailSize(long minEmailSize) {
		this.minEmailSize = minEmailSize;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
