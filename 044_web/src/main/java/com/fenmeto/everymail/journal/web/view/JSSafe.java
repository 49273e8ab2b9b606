/*
 * Extends StringDisplayTag so the parent first truncates and converts the value, then escapes it
 * for use inside a JavaScript string literal before writeValue prints it.
 */
package com.fenmeto.everymail.journal.web.view;

public class JSSafe extends StringDisplayTag {

	private static final long serialVersionUID = -8713849001659189696L;

	private boolean linebreaks = false;
	
	@Override
	protected void doValue() throws Exception {
		super.doValue();
		if (value != null) {
			String regex = null;
			String replace = null;
			// backslash \
			regex = "\\\\";
			replace = "\\\\\\\\";
			value = value.replaceAll(regex, replace);
			// single quote '
			regex = "'";
			replace = "\\\\'";
			value = value.replaceAll(regex, replace);
			// double quote "
			regex = "\"";
			replace = "\\\\\"";
			value = value.replaceAll(regex, replace);
			// forward slash /
			regex = "/";
			replace = "\\\\/";
			value = value.replaceAll(regex, replace);
			// new line characters \n \r
			regex = "\r\n|\n|\r";
			if (linebreaks) {
				replace = "\\\\n";
			} else {
				replace = "";
			}
			value = value.replaceAll(regex, replace);
		}
	}

	public boolean isLinebreaks() {
		return linebreaks;
	}

	public void setLinebreaks(boolean linebreaks) {
		this.linebreaks = linebreaks;
	}
	
}
