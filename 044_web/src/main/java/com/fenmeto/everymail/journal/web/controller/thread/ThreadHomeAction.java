/*
 * Handles the thread home request for a signed-in admin by forwarding straight to the success
 * target, with no other work.
 */
package com.fenmeto.everymail.journal.web.controller.thread;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ThreadHomeAction extends AuthenticatedAction {

	/**
	 * Ignores the session, admin, form and request, so the outcome depends only on the mapping
	 * defining a forward named "fenmeto.forward.success".
	 */
	@Override
	public ActionForward executeSecure(Session sess, Admin admin,
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		return mapping.findForward("fenmeto.forward.success");
	}

}
