/*
 * Clears the sync flag on every mailbox that currently has it set. It walks the mailboxes of each
 * mail server, then the mailboxes attached to no server. While walking the servers, it also sets
 * sync on each server's journal when one exists. All changes are made on loaded entities, with no
 * explicit save call.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailboxDisableAllAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);

		List<MailServer> mailservers = mailServerService.listAll(session);
		List<Mailbox> boxes = null;

		for (MailServer server : mailservers) {
			// This is re-queried per server with sync true, so only mailboxes that are now enabled
			// are touched. The variable is reused across iterations and for the disconnected pass
			// below.
			boxes = mailboxService.listMailboxesBySyncStatus(session, server, true);

			if (!isEmpty(boxes)) {
				for (Mailbox mailbox : boxes)
					mailbox.setSync(false);
			}

			// A server without a journal is skipped here, while its mailboxes are still handled
			// above.
			if (server.getJournal() != null)
				server.getJournal().setSync(true);
		}

		// disconnected mailboxes
		boxes = mailboxService.listDisconnectedMailboxesBySyncStatus(session, true);

		if (!isEmpty(boxes)) {
			for (Mailbox mailbox : boxes)
				mailbox.setSync(false);
		}

		return mapping.findForward("fenmeto.forward.success");

	}
}
