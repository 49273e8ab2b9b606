/*
 * Routes the answer to the prompt about synchronising a journal server now. A yes on a YesNoForm
 * returns the synchronise forward, and anything else returns the success forward. No
 * synchronisation work is done in this class itself.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.YesNoForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Handles the request to synchronize a journal server now.
 */
public class SynchronizeNowAction extends AuthenticatedAction {
	/**
	 * Decides only from the form; the session, admin and request are not used.
	 */
	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response) throws Throwable {
		
		if (form instanceof YesNoForm) {
			YesNoForm aForm = (YesNoForm)form;
			// Only an explicit yes selects the synchronise forward.
			if (aForm.isYes()) {
				return mapping.findForward("fenmeto.forward.journal.server.synch");
			}
		}
		// A no answer, or a form of another type, both lead here.
		return mapping.findForward("fenmeto.forward.success");
	}
}
