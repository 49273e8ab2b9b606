/*
 * Searches mailboxes by the "q" parameter, falling back to the last query kept in the HTTP
 * session. Results go to the request. Both the raw query and a display copy go back to the
 * session, so a later visit without "q" repeats the search. The display copy is trimmed and has
 * every % and * removed. For example, " jo*n% " becomes "jon".
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailboxFindAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {

		String query = request.getParameter("q");

		// With no query at all, no search runs, no list attribute is set, and both session
		// attributes are stored as that empty or null value.
		if (isEmpty(query))
			query = (String) request.getSession().getAttribute("fenmeto.mailbox.query");

		String clean = query;

		if (!isEmpty(query)) {

			MailboxService service = ServiceLocator.locate(MailboxService.class);

			List<Mailbox> boxes = service.findMailbox(session, query, -1);

			request.setAttribute("fenmeto.mailbox.list", boxes);
			// Only the display copy is cleaned. findMailbox received the raw query with its
			// wildcard characters intact.
			clean = clean.trim();
			clean = clean.replaceAll("\\%", ""); // remove % symbols
			clean = clean.replaceAll("\\*", ""); // remove * symbols
		}

		request.getSession().setAttribute("fenmeto.mailbox.query.clean", clean);
		request.getSession().setAttribute("fenmeto.mailbox.query", query);

		return mapping.findForward("fenmeto.forward.success");

	}

	/**
	 * This action returns false here, unlike the default supplied by AuthenticatedAction.
	 */
	@Override
	public boolean recordHistory() {
		return false;
	}

}
