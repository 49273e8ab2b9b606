/*
 * Takes the mail server type chosen in a MailServerTypeForm, loads that MailServerType by id and
 * keeps it in the HTTP session under "fenmeto.journal.server.type", then forwards to server setup.
 * Without a selection, no type is stored and the success forward is returned.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.form.MailServerTypeForm;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Stores the selected mail server type in the session before server setup.
 */
public class MailServerTypeSelectAction extends AuthenticatedAction {
	/**
	 * Of the injected objects, only the session, mapping, form and request are used.
	 */
	@Override
	public ActionForward executeSecure(Session session, Admin admin,
	        ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response) throws Throwable {
				
		if (form instanceof MailServerTypeForm) {
			MailServerTypeForm aForm = (MailServerTypeForm)form;
			// An empty type id skips the lookup, so any type stored earlier in the HTTP session
			// stays there.
			if (isEmpty(aForm.getMailServerTypeId()) == false) {
				MailServerService service = ServiceLocator.locate(MailServerService.class);
				MailServerType type = service.load(session, aForm.getMailServerTypeId(), MailServerType.class);
				// The entity is kept in the HTTP session so it lasts beyond this request, into the
				// setup pages that follow.
				request.getSession().setAttribute("fenmeto.journal.server.type", type);
				return mapping.findForward("fenmeto.forward.journal.server.setup");					
			}
		}
		// This forward is returned when the form is of another type or no type was chosen.
		return mapping.findForward("fenmeto.forward.success");
	}
}
