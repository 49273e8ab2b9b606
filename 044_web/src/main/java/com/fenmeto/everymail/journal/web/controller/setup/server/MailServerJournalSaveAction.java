/*
 * Saves the journalling settings of an existing mail server from a MailServerJournalForm. It sets
 * the journal mailbox name, rebuilds the server's domains from the request the same way as the
 * domain save action, and records the selected domain names as a comma-separated string. It also
 * sets the delete and internal-only flags, optionally the journal authenticator, and the journal
 * Mailbox when one with the given name is found. The server is not saved explicitly, so its
 * changes depend on it being attached to the transaction's Hibernate session.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.form.MailServerJournalForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Saves the submitted journalling listing for this journalling server.
 */
public class MailServerJournalSaveAction extends TransactionAction {

	/**
	 * Nothing changes when the form is of another type or has an empty id, yet the success forward
	 * is still returned.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ActionForward executeACID(Session session, Admin admin,
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (form instanceof MailServerJournalForm) { 
			MailServerJournalForm jForm = (MailServerJournalForm)form;
			MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
			AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
			MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);

			MailServer server = null;
			if (isEmpty(jForm.getId()) == false) {
				Integer id = Integer.valueOf(jForm.getId());
				server = journalServerService.load(
						session, id, MailServer.class);
				// The name is stored even if the mailbox lookup further down finds no matching
				// Mailbox.
				server.setJournalMailbox(jForm.getJournalMailbox());

				// Existing domain rows are deleted before the request is parsed, so every
				// submitted domain is saved as a new row.
				List<EmailDomain> domains = server.getDomains();
				if(isEmpty(domains) == false) {
					for (EmailDomain domain : domains) {
						session.delete(domain);
					}
				}
				domains = journalServerService.parseServerDomainRequest(session, server, request);
				StringBuffer legacyDomains = new StringBuffer();
				if (isEmpty(domains) == false) {
					// Only selected domains are joined, with a comma before each one after the
					// first. For example, with "a.com" selected, "b.com" not selected and "c.com"
					// selected, the result is "a.com,c.com". Every parsed domain is saved, whether
					// selected or not.
					int count = 0;
					for (EmailDomain domain : domains) {
						DBService.save(session, domain);
						if (domain.isSelected() == true) {
							if(count > 0) {
								legacyDomains.append(",");
							}
							legacyDomains.append(domain.getDomain());
							count++;
						}
					}
				}
				// When no domain is selected, or none are parsed, an empty string is stored.
				server.setEmailDomains(legacyDomains.toString());
				server.setJournalDelete(jForm.isJournalDelete());
				// A missing value counts as true. Otherwise parseBoolean returns true only for
				// "true" in any letter case, so "yes" becomes false.
				boolean internalOnly = (jForm.getInternalOnly() == null) ? true : Boolean.parseBoolean(jForm.getInternalOnly());
				server.setInternalOnly(internalOnly);
				// An empty authenticator id leaves the current journal authenticator unchanged.
				if (isEmpty(jForm.getJournalAuthenticatorId()) == false) {
					DomainAuthenticator journalAuthenticator = 
						authenticatorService.load(
								session, jForm.getJournalAuthenticatorId());
					server.setJournalAuthenticator(journalAuthenticator);
				}
				if(isEmpty(jForm.getJournalMailbox()) == false) {
					// The mailbox is looked up by name within this server. When nothing is found,
					// the previous journal Mailbox stays set.
					Mailbox journal = mailboxService.loadMailboxByName(
							session, server, jForm.getJournalMailbox());
					if (journal != null) {
						server.setJournal(journal);
					}					
				}
			}
		}
		return mapping.findForward("fenmeto.forward.success");
	}
}
