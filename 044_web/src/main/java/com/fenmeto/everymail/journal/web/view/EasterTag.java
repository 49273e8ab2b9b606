/*
 * Shows its body only when the session attribute "fenmeto.easter" holds Boolean true; otherwise
 * the body is skipped.
 */
package com.fenmeto.everymail.journal.web.view;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class EasterTag extends TagSupport {

	private static final long serialVersionUID = 2927586722068531843L;

	@Override
	public int doStartTag() throws JspException {
		HttpSession session = (HttpSession) pageContext.getSession();
		Boolean isEaster = (Boolean) session.getAttribute("fenmeto.easter");
		// The null check comes first because comparing a null Boolean with true would unbox it and
		// throw, so a missing attribute just hides the body.
		if (isEaster != null && isEaster == true) {
			return Tag.EVAL_BODY_INCLUDE;
		} else {
			return Tag.SKIP_BODY;
		}
	}
	
}
