/*
 * Copies the Admin object kept in the HTTP session under "fenmeto.admin" into page scope so the
 * rest of the JSP can read it, then skips the tag body.
 */
package com.fenmeto.everymail.journal.web.view;

import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class AdminTag extends TagSupport {

	private static final long serialVersionUID = 7989286040632489528L;
	private String var;

	@Override
	public int doStartTag() throws JspException {
		HttpSession session = pageContext.getSession();
		Admin user = (Admin) session.getAttribute("fenmeto.admin");
		// A var that is null or only whitespace falls back to the session key name; a non-blank
		// var is used untrimmed.
		if (var != null && var.trim().length() > 0) {
			pageContext.setAttribute(var, user);
		} else {
			pageContext.setAttribute("fenmeto.admin", user);
		}
		return SKIP_BODY;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}
}
