/*
 * Stand-in for the maker's text library (com.fenmeto.text.extractors), which is not in the
 * sources: written from its callers, with only the members they use.
 */
package com.fenmeto.text.extractors;

import com.fenmeto.util.HTMLUtility;

/**
 * Turns an HTML body into its visible text, one line for each line break or block element, so
 * that it can be read line by line.
 */
public class HTMLBodyExtractor {

	/** The visible text of html, or null for null. */
	public String extract(String html) {
		return HTMLUtility.HTML2Text(html);
	}
}
