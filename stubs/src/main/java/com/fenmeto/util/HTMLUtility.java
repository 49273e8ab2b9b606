/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Conversions between plain text and HTML.
 */
public final class HTMLUtility {

	private static final Pattern HIDDEN = Pattern.compile(
		"(?is)<!--.*?-->|<(script|style|head|title)\\b[^>]*>.*?</\\1\\s*>");
	private static final Pattern WHITESPACE = Pattern.compile("\\s+");
	private static final Pattern LINE_BREAK = Pattern.compile("(?i)<br\\b[^>]*>");
	private static final Pattern BLOCK = Pattern.compile(
		"(?i)</?(p|div|tr|li|ul|ol|dl|dt|dd|table|h[1-6]|blockquote|pre|hr|address|center|form|fieldset)\\b[^>]*>");
	private static final Pattern CELL_END = Pattern.compile("(?i)</t[dh]\\s*>");
	private static final Pattern TAG = Pattern.compile("</?[a-zA-Z!][^>]*>");

	private HTMLUtility() {
	}

	/** Escapes the text for HTML and turns each line break into &lt;br/&gt;. */
	public static String text2HTML(String text) {
		if (text == null) {
			return null;
		}
		return StringEscapeUtils.escapeHtml(text).replaceAll("\r\n|\r|\n", "<br/>");
	}

	/**
	 * The visible text of the HTML: comments, scripts, styles and the head are dropped, line breaks
	 * and block elements become line breaks, other tags are removed and entities are decoded.
	 * Whitespace collapses as a browser shows it, and blank lines are kept at most one in a row.
	 */
	public static String HTML2Text(String html) {
		if (html == null) {
			return null;
		}
		String text = HIDDEN.matcher(html).replaceAll("");
		text = WHITESPACE.matcher(text).replaceAll(" ");
		text = LINE_BREAK.matcher(text).replaceAll("\n");
		text = BLOCK.matcher(text).replaceAll("\n");
		text = CELL_END.matcher(text).replaceAll(" ");
		text = TAG.matcher(text).replaceAll("");
		text = StringEscapeUtils.unescapeHtml(text).replace('\u00a0', ' ');
		text = text.replaceAll(" *\n *", "\n").replaceAll("\n{3,}", "\n\n");
		return text.trim();
	}
}
