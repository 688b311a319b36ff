/*
 * Carries upload progress to the browser, filled by getUploadingFileStatus on the server. Every
 * value except percentDone arrives as ready-made display text, so the client only shows the
 * strings.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Progress of the upload running in the caller's session.
 */
public class UploadingFileStatus implements IsSerializable {
	/**
	 * Holds the upload's message, or the status text with an item number such as " (file 1)" when
	 * there is no message.
	 */
	private String fileName;
	/**
	 * "-" when the total size is unknown.
	 */
	private String approximateSize;
	private String transferredSoFar;
	private String percentDoneString;
	/**
	 * The same number as percentDoneString, kept as an int.
	 */
	private int percentDone;
	private String timeElapsed;
	/**
	 * "-" when no estimate exists.
	 */
	private String timeRemaining;
	private String speed;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getApproximateSize() { return approximateSize; }
	public void setApproximateSize(String approximateSize) { this.approximateSize = approximateSize; }
	public String getTransferredSoFar() { return transferredSoFar; }
	public void setTransferredSoFar(String transferredSoFar) { this.transferredSoFar = transferredSoFar; }
	public String getPercentDoneString() { return percentDoneString; }
	public void setPercentDoneString(String percentDoneString) { this.percentDoneString = percentDoneString; }
	public int getPercentDone() { return percentDone; }
	public void setPercentDone(int percentDone) { this.percentDone = percentDone; }
	public String getTimeElapsed() { return timeElapsed; }
	public void setTimeElapsed(String timeElapsed) { this.timeElapsed = timeElapsed; }
	public String getTimeRemaining() { return timeRemaining; }
	public void setTimeRemaining(String timeRemaining) { this.timeRemaining = timeRemaining; }
	public String getSpeed() { return speed; }
	public void setSpeed(String speed) { this.speed = speed; }
}
