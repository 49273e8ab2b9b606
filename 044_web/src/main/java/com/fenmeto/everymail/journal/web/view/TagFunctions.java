/*
 * Static helper that wraps every case-insensitive match of a regex in a prefix and suffix; main
 * prints one sample.
 */
package com.fenmeto.everymail.journal.web.view;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagFunctions {

	public static String wrap(String string, String regex, String prefix, String suffix) {
		if (string != null) {
			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(string);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				// quoteReplacement keeps $ and \ literal; in the sample, both "Here" and the
				// "here" inside "there" get wrapped.
				m.appendReplacement(sb, Matcher.quoteReplacement(prefix + m.group() + suffix));
			}
			m.appendTail(sb);
			string = sb.toString();
		}
		return string;
	}
	
	public static void main(String[] args) {
		String test = "test character sequence Here and there";
		System.out.println(TagFunctions.wrap(test, "here", "A", "Z"));
	}
	
}
