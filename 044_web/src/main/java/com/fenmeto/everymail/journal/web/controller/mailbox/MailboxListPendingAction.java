/*
 * Fetches the pending mailbox-create jobs from MailboxService and puts them on the request for the
 * list page. They go under the same "fenmeto.mailbox.list" attribute that the other mailbox list
 * actions use.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Retrieves the pending mailbox create jobs for the mailbox list page
 */
public class MailboxListPendingAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);

		// Each job is a raw Object[] row whose column layout is set by the service query, not by a
		// domain type.
		List<Object[]> boxes = mailboxService.listAllMailboxCreateJobs(session);

		request.setAttribute("fenmeto.mailbox.list", boxes);

		return mapping.findForward("fenmeto.forward.success");
	}
}
