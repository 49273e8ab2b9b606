/*
 * Purges, one by one, every mailbox that MailboxService lists for deletion, all within the
 * request's Hibernate session, then answers ACK.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.util.EmptyUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailboxPurgeAjaxAction extends AuthenticatedAjaxAction {
	public MailboxPurgeAjaxAction() {
		
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable {
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		List<Mailbox> boxes = mailboxService.listMailboxesForDeletion(session);
		// A null or empty list skips the loop, and the reply is still ACK, so the reply alone does
		// not show whether anything was purged.
		if (!EmptyUtil.isEmpty(boxes)) {
			for(Mailbox mailbox : boxes) {
				mailboxService.purgeMailbox(session,mailbox);
			}			
		}

		return "ACK";
	}

	/**
	 * Marks this action as transactional to the base class, unlike the pause-all actions in this
	 * package, which return false.
	 */
	public boolean isTransaction() {
		return true;
	}
}
