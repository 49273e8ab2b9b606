/*
 * Marked deprecated, this tag writes nothing and skips its body whatever index holds.
 */
package com.fenmeto.everymail.journal.web.view;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

@Deprecated
public class BackUrlTag extends TagSupport {

	private static final long serialVersionUID = 2394527946346167986L;
	
	/**
	 * Defaults to 1 when the page sets no index.
	 */
	private int index = 1;
	
	@Override
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	protected int getIndex() {
		return index;
	}

	protected void setIndex(int index) {
		this.index = index;
	}

}
