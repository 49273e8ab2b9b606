/*
 * Prints its value HTML-escaped. When maxLength is positive and the value is longer, it prints a
 * shortened form inside a span whose title holds the full escaped text. A null value prints
 * nothing.
 */
package com.fenmeto.everymail.journal.web.view;

import com.fenmeto.everymail.journal.error.ErrorHandler;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public class TextTag extends TagSupport {

	private static final long serialVersionUID = -357246912539808372L;

	private String value;
	
	private int maxLength;

	@Override
	public int doStartTag() throws JspException {
		boolean trimmed = false;
		if (value != null) {
			String original = value;
			// A maxLength of zero (the default) or less turns shortening off. Example: maxLength 5
			// with "abcdefgh" keeps 4 characters plus "...", giving "abcd...", two characters past
			// maxLength.
			if (maxLength > 0 && value.length() > maxLength) {
				value = value.substring(0, maxLength - 1) + "...";
				trimmed = true;
			}
			try {
				if (trimmed) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("<span title=\"");
					// Both the title and the visible text are escaped, so markup in the value
					// shows as text.
					buffer.append(StringEscapeUtils.escapeHtml(original));
					buffer.append("\">");
					buffer.append(StringEscapeUtils.escapeHtml(value));
					buffer.append("</span>");
					pageContext.getOut().print(buffer.toString());
				} else {
					pageContext.getOut().print(StringEscapeUtils.escapeHtml(value));
				}
			} catch (IOException e) {
				ErrorHandler.handleError(e, "");
			}
		}
		return SKIP_BODY;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
