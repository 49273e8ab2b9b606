/*
 * Creates or updates a mail server record from the submitted MailServerForm and saves it inside
 * the transaction that TransactionAction supplies. An empty form id starts a new MailServer, and
 * any other id loads the existing one. Form fields are copied onto it, the folder paths are
 * normalised, and the mail server type and backup authenticator are resolved by id. The store
 * protocol is then taken from the type's flavor. After the save, mailboxes in the backup
 * authenticator's domain that have no server are attached to this one, and the saved id is left in
 * the HTTP session for MailServerJournalAction to read.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.form.MailServerForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Action that saves the journal server detail information.
 */
public class MailServerDetailSaveAction extends TransactionAction {
	/**
	 * Runs inside the transaction opened by TransactionAction; a thrown exception leaves the
	 * outcome to that base class. The success forward is returned even when the form is not a
	 * MailServerForm, and in that case nothing is saved.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ActionForward executeACID(Session session, Admin admin,
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
	    
	    if (form instanceof MailServerForm) {
	        MailServerForm jForm = (MailServerForm)form;
			MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
			AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
			MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
			
			MailServer server = null;
			
			// An empty id means the admin is adding a server. A non-empty id must parse as an
			// integer, or Integer.valueOf throws NumberFormatException and the request fails.
			if(isEmpty(jForm.getId())) {
				server = new MailServer();
			}
			else {
				Integer id = Integer.valueOf(jForm.getId());
				server = journalServerService.load(
						session, id, MailServer.class);
			}
			
			// These simple fields are copied unconditionally, so a blank form field overwrites the
			// stored value on an existing server.
			server.setActive(jForm.isActive());
			server.setHost(jForm.getHost());
			server.setName(jForm.getName());
			server.setFormBasedAuth(jForm.isFormBasedAuth());
			server.setFormBasedAuthUri(jForm.getFormBasedAuthUri());
			server.setJournalNDR(jForm.isJournalDSN());
			String strPath = jForm.getPath();
			String strPublicPath = jForm.getPublicPath();
			// Non-empty paths are stored with exactly one added leading slash before whatever
			// cleanFolderPath returns. For example, a cleaned value of "Exchange/users" is stored
			// as "/Exchange/users". Empty or null paths are stored unchanged.
			if (isEmpty(strPath) == false) {
				strPath = "/" + WebUtils.cleanFolderPath(strPath);
			}
			
			if (isEmpty(strPublicPath) == false) {
				strPublicPath = "/" + WebUtils.cleanFolderPath(strPublicPath);
			}
			
			// When no type id is submitted, an existing server keeps its current type, and that
			// type is the one used for the protocol lookup below.
			if (isEmpty(jForm.getMailServerTypeId()) == false) {
				MailServerService service = ServiceLocator.locate(MailServerService.class);
				MailServerType type = service.load(
						session,
						jForm.getMailServerTypeId(),
						MailServerType.class);
				server.setMailServerType(type);
			}
			
			// The normalised paths are applied only here, after the type lookup, so both the empty
			// and the prefixed values reach the entity.
			server.setExchangeMailboxPath(strPath);
			server.setExchangePublicPath(strPublicPath);
			server.setPort(jForm.getPort());
			server.setSecure(jForm.isSecure());
			MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			// The store protocol comes from the flavor of the server's type, the submitted one when
			// one was given, so it changes whenever the type does.
			MailServerType type = server.getMailServerType();
			IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
			// The protocol lookup is given the Hibernate session, so it can read the database
			// within this same transaction.
			StoreProtocol protocol = flavour.getStoreProtocol(session);
			server.setProtocol(protocol);
			
			// The backup authenticator is only ever set, never cleared, here. An empty selection
			// leaves the previous authenticator in place.
			if (isEmpty(jForm.getBackupAuthenticatorId()) == false) {
				DomainAuthenticator backupAuthenticator = 
					authenticatorService.load(
							session, jForm.getBackupAuthenticatorId());
				server.setBackupAuthenticator(backupAuthenticator);
			}

			// The identifier returned by the save is cast to Integer and written back. A new
			// server therefore has its generated id before it is stored in the HTTP session below.
			server.setId((Integer) DBService.save(session, server));
			
			// Mailboxes are matched by the backup authenticator's domain. This covers one that was
			// already set on an existing server as well as one set just now.
			if (server.getBackupAuthenticator() != null) {
				List<Mailbox> disconnected = 
					mailboxService.listDisconnectedMailboxesByDomain(
							session, server.getBackupAuthenticator().getDomain());
				if (isEmpty(disconnected) == false) {
					for (Mailbox mailbox : disconnected) {
						// There is no explicit save after this. The change is written when the
						// Hibernate session flushes, because the listed mailboxes belong to this
						// session.
						mailbox.setMailServer(server);
					}
				}
			}
			
			// MailServerJournalAction reads this attribute to choose which server's journalling
			// settings to show next.
			request.getSession().setAttribute("fenmeto.journal.server.id", server.getId());
		}

		return mapping.findForward("fenmeto.forward.success");
	}

}
