package com.velronia.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text at a separator. Empty tokens are skipped (as java.util.StringTokenizer does),
 * so "a||b" has two tokens; with trim, tokens are trimmed and the ones left empty skipped.
 */
public class Tokenizer {

	private final String text;
	private final List<String> tokens = new ArrayList<>();
	private final List<Integer> starts = new ArrayList<>();

	public Tokenizer(String text, String separator) {
		this(text, separator, false);
	}

	public Tokenizer(String text, char separator, boolean trim) {
		this(text, String.valueOf(separator), trim);
	}

	private Tokenizer(String text, String separator, boolean trim) {
		this.text = text == null ? "" : text;
		int pos = 0;
		while (pos <= this.text.length()) {
			int end = this.text.indexOf(separator, pos);
			if (end < 0) {
				end = this.text.length();
			}
			String t = this.text.substring(pos, end);
			if (trim) {
				t = t.trim();
			}
			if (!t.isEmpty()) {
				tokens.add(t);
				starts.add(pos);
			}
			pos = end + separator.length();
		}
	}

	public int countTokens() {
		return tokens.size();
	}

	public String getToken(int index) {
		return tokens.get(index);
	}

	/**
	 * The original text after token n, from the start of token n+1 to the end, separators kept;
	 * "" when token n is the last.
	 */
	public String getRemainder(int n) {
		return n + 1 < starts.size() ? text.substring(starts.get(n + 1)) : "";
	}

	public List<String> toList() {
		return new ArrayList<>(tokens);
	}
}
