/*
 * Lists every Mailbox with no paging or sync filter and puts the list on the request as
 * "fenmeto.mailbox.list". The list is fetched through the generic list(session, class) call of
 * LdapServerService, typed as DomainObject, and is not narrowed to Mailbox.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.LdapServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Retrieves data necessary for mailbox list page by listing all mailboxes
 */
public class MailboxListAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		LdapServerService service = ServiceLocator.locate(LdapServerService.class);

		// The entity class argument picks what is listed. The same call could list any mapped
		// class.
		List<DomainObject> boxes = service.list(session, Mailbox.class);

		request.setAttribute("fenmeto.mailbox.list", boxes);

		return mapping.findForward("fenmeto.forward.success");
	}
}
