/*
 * Gathers what the synchronization page shows: the enabled LDAP and mail servers, mailbox counts,
 * and whether any synchronizer is paused or running. Each enabled mail server is given its own
 * active mailbox count before the list goes on the request. Overall counts of non-journal and
 * journal mailboxes are added alongside. The synchronizer flags are read from the Synchronizers
 * singleton last, just before forwarding.
 */
package com.fenmeto.everymail.journal.web.controller.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * SynchronizationHomeAction Home action for synchronization
 * 
 * 
 */
public class SynchronizationHomeAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);

		MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);

		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);

		List<LdapServer> ldapservers = ldapServerService.listEnabled(session, true);

		List<MailServer> mailservers = mailServerService.listEnabled(session, true);

		// The loop is skipped when isEmpty reports no enabled mail servers, and the list still
		// goes on the request as returned.
		if (!isEmpty(mailservers)) {

			for (MailServer server : mailservers) {

				// The count comes back as a long and is narrowed to int for the server bean; a
				// count above Integer.MAX_VALUE would wrap.
				server.setActiveMailboxCount((int) mailboxService.getMailboxCountExJournal(session, server, true));

			}

		}

		// This total covers all servers but leaves out journal mailboxes, which are counted
		// separately on the next call.
		long activeCount = mailboxService.getMailboxCountExJournal(session, true);

		long journalCount = mailboxService.getJournalMailboxCount(session, true);

		request.setAttribute("fenmeto.mailbox.count", activeCount);

		request.setAttribute("fenmeto.journal.mailbox.count", journalCount);

		request.setAttribute("fenmeto.ldap.server.list", ldapservers);

		request.setAttribute("fenmeto.journal.server.list", mailservers);

		request.setAttribute("fenmeto.synchronizers.one.paused", Synchronizers.getInstance().isOnePaused());

		request.setAttribute("fenmeto.synchronizers.one.running", Synchronizers.getInstance().isOneRunning());

		return mapping.findForward("fenmeto.forward.success");

	}
}
