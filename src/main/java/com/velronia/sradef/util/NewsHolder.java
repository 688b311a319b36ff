/*
 * Holds one news item's id, text and delivery target. The text goes in through setBody and comes
 * out through getContent, and the target stays TP_WEB unless set.
 */
package com.velronia.sradef.util;

/**
 * One news item of the maker's news feed.
 */
public class NewsHolder {

	public enum NewsTarget { TP_WEB, TP_EMAIL }

	private int id;
	private String content;
	private NewsTarget target = NewsTarget.TP_WEB;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setBody(String body) {
		content = body;
	}

	public NewsTarget getTarget() {
		return target;
	}

	public void setTarget(NewsTarget target) {
		this.target = target;
	}
}
