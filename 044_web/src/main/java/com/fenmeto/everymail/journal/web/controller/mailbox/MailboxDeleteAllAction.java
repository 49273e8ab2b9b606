/*
 * Marks mailboxes deleted in bulk with one MailboxService call, passing false, and always forwards
 * to success. Unlike the single delete, there is no per-mailbox sync check here. Any such filter
 * lives in the service.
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

public class MailboxDeleteAllAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		mailboxService.bulkMarkMailboxDeleted(session, false);
		return mapping.findForward("fenmeto.forward.success");
	}
}
