/*
 * Prints the application property named by the key attribute straight into the page output and
 * skips the tag body.
 */
package com.fenmeto.everymail.journal.web.view;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.error.ErrorHandler;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ApplicationPropertiesTag extends TagSupport {

	private static final long serialVersionUID = -5606632817564864338L;
	String key;

	@Override
	public int doStartTag() throws JspException {
		try {
			pageContext.getOut().print(ApplicationProperties.getInstance().getProperty(key));
		} catch (IOException e) {
			// Only write failures reach here; they go to ErrorHandler with an empty message and
			// the tag still returns SKIP_BODY.
			ErrorHandler.handleError(e, "");
		}
		return SKIP_BODY;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
