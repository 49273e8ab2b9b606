/*
 * Checks the admin's mailbox limit first. If the limit is reached, nothing is changed and the
 * request forwards to fail. Otherwise a single bulkUpdateMailboxStatus call with both flags true
 * updates the mailboxes.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Bulk enables mailboxes unless the mailbox limit is reached
 * 
 */
public class MailboxEnableAllAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		MailboxService service = ServiceLocator.locate(MailboxService.class);

		// The check runs once, before the bulk update. The update itself is not split to stop at
		// the limit.
		if (service.isMailboxLimitReached(admin, session))
			return mapping.findForward("fenmeto.forward.fail");
		else {
			service.bulkUpdateMailboxStatus(session, true, true);
			return mapping.findForward("fenmeto.forward.success");
		}

	}
}
