/*
 * Base display tag that transforms its value attribute and then prints it: doStartTag calls
 * doValue, which rewrites value in place, and then writeValue, which prints it. Subclasses such as
 * JSSafe override doValue and call the parent first, so their extra steps see text that is already
 * truncated and converted. Any exception from either step, including a non-numeric length, goes to
 * ErrorHandler, and the tag still skips its body.
 */
package com.fenmeto.everymail.journal.web.view;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.HTMLUtility;

import java.net.URLEncoder;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.taglib.html.BaseTag;

public class StringDisplayTag extends BaseTag {

	private static final long serialVersionUID = -520916073028092353L;

	protected String charset = "UTF-8";
	protected String value;
	protected String length;
	protected String suffix;
	protected String empty = "";
	protected boolean escapeXml = false;
	protected boolean tohtml = false;
	protected boolean totext = false;
	protected boolean url = false;
	
	public final int doStartTag() throws JspException {
		try {
			doValue();
			writeValue();
		} catch (Exception e) {
			ErrorHandler.handleError(e, e.getMessage());
		}
		return SKIP_BODY;
	}
	
	protected void writeValue() throws Exception {
		if (value != null) {
			// The response uses the same charset that the url option uses for encoding.
			pageContext.getResponse().setCharacterEncoding(charset);
			pageContext.getOut().write(value);
		}
	}
	
	protected void doValue() throws Exception {
		// When EmptyUtil reports the value empty, the empty attribute takes its place, and the
		// steps below run only if that fallback has text.
		if (EmptyUtil.isEmpty(value)) {
			value = empty;
		}
		if (!EmptyUtil.isEmpty(value)) {
			if (!EmptyUtil.isEmpty(length)) {
				int len = Integer.parseInt(length);
				// Example: length "10", suffix "..." and a 15-character value keep 7 characters
				// and add the suffix, giving exactly 10; with no suffix the first 10 characters
				// are kept.
				if (value.length() > len) {
					if (!EmptyUtil.isEmpty(suffix)) {
						value = value.substring(0, len - suffix.length());
						value = value + suffix;
					} else {
						value = value.substring(0, len);
					}
				}
			}
			// tohtml wins when both flags are set, and all conversion, escaping and URL encoding
			// run after truncation, so the written text can be longer than length.
			if (tohtml) {
				value = HTMLUtility.text2HTML(value);
			} else if (totext) {
				value = HTMLUtility.HTML2Text(value);
			}
			if (escapeXml) {
				value = StringEscapeUtils.escapeXml(value);
			}
			if (url) {
				value = URLEncoder.encode(value, charset);
			}
		}

	}

	public String getLength() {
		return length;
	}
	
	public void setLength(String length) {
		this.length = length;
	}

	public String getSuffix() {
		return suffix;
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEmpty() {
		return empty;
	}

	public void setEmpty(String empty) {
		this.empty = empty;
	}

	public boolean isEscapeXml() {
		return escapeXml;
	}

	public void setEscapeXml(boolean escapeXml) {
		this.escapeXml = escapeXml;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public boolean isTohtml() {
		return tohtml;
	}

	public void setTohtml(boolean tohtml) {
		this.tohtml = tohtml;
	}

	public boolean isTotext() {
		return totext;
	}

	public void setTotext(boolean totext) {
		this.totext = totext;
	}

	public boolean isUrl() {
		return url;
	}

	public void setUrl(boolean url) {
		this.url = url;
	}
	

}
