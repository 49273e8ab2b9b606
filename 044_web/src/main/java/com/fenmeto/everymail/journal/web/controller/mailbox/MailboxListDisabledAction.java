/*
 * Plugs the disabled mailboxes into the MailboxPagedListAction hooks: a paged query and a total
 * count, both with sync false, and a page session key. That key differs from the one the enabled
 * list uses.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.Collection;

import org.hibernate.Session;

/**
 * Retrieves data necessary for mailbox list page Can handle retrieving disabled
 * mailboxes only
 */
public class MailboxListDisabledAction extends MailboxPagedListAction {

	@Override
	public Collection<Mailbox> listMailboxes(Session session, int maxResults, int page) throws Exception {
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		// Page size and page number are passed straight through from the base class.
		return mailboxService.listPagedMailboxesBySyncStatus(session, false, maxResults, page);
	}

	@Override
	public long countMailboxes(Session session) throws Exception {
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		return mailboxService.countAllMailboxesBySyncStatus(session, false);
	}

	@Override
	public String keyPageSessionKey() {
		return "fenmeto.mailbox.page.disabled";
	}
}
