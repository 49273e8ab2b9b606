/*
 * Prints the web property named by key, falling back to defaultValue when the property is reported
 * empty; the tag body is always skipped.
 */
package com.fenmeto.everymail.journal.web.view;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.config.WebProperties;
import com.fenmeto.util.EmptyUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class WebPropertiesTag extends TagSupport {

	private static final long serialVersionUID = 5883741244123733826L;

	String key;
	
	String defaultValue;
	
	@Override
	public int doStartTag() throws JspException {
		try {
			String value = WebProperties.getInstance().getProperty(key);
			// The default is used only when it is non-null, so with no default an empty property
			// value is printed as is.
			if (EmptyUtil.isEmpty(value) && defaultValue != null) {
				value = defaultValue;
			}
			pageContext.getOut().print(value);
		} catch (IOException e) {
			// The key is put in the message so that a failed write can be traced to its property.
			ErrorHandler.handleError(e, "Error processing web property [" + key + "]");
		}
		return SKIP_BODY;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
