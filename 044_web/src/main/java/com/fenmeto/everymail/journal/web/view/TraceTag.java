/*
 * Prints the stack trace of the value Throwable as HTML, turning line breaks into br tags and tabs
 * into non-breaking spaces.
 */
package com.fenmeto.everymail.journal.web.view;

import com.fenmeto.everymail.journal.error.ErrorHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public class TraceTag extends TagSupport {

	private static final long serialVersionUID = -1179323344298494699L;

	private Throwable value;
	
	@Override
	public int doStartTag() throws JspException {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		value.printStackTrace(pw);
		String trace = writer.toString();
		if (trace != null) {
			// Escaping runs before the br and nbsp markup is added, so that markup itself is not
			// escaped.
			trace = StringEscapeUtils.escapeHtml(trace);
			// In the replacement, \> becomes a plain >, so each run of CR and LF characters, blank
			// lines included, collapses into a single <br>.
			trace = trace.replaceAll("[\n\r]+", "<br\\>");
			trace = trace.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
			try {
				pageContext.getOut().print(trace);
			} catch (IOException e) {
				ErrorHandler.handleError(e, "");
			}
		}
		return super.doStartTag();
	}

	public Throwable getValue() {
		return value;
	}

	public void setValue(Throwable value) {
		this.value = value;
	}
	
}
