/*
 * Stores the posted LdapServerForm as an LDAP server inside a transaction. It updates the server
 * named by the form's id, or else the one bound to the mail server id kept in the HTTP session, or
 * else creates a new one. Form values are copied onto it and it is saved. If a domain
 * authenticator was chosen, the mailboxes of that authenticator's domain returned by
 * listDisconnectedMailboxesByDomain are then linked to the saved server.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.form.LdapServerForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LdapServerSaveAction extends TransactionAction {
	
	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (form instanceof LdapServerForm) {
			LdapServerForm lForm = (LdapServerForm) form;
			LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
			MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
			AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
			
			LdapServer server = null;
			DomainAuthenticator authenticator = null;
			MailServer mserver = null;
			
			if (!isEmpty(lForm.getId())) {
				server = ldapServerService.load(session, Integer.parseInt(lForm.getId()), LdapServer.class);
			}
			else {
				// Without a form id, the session's mail server is used, so editing a mail server
				// updates its existing LDAP entry rather than adding a second one.
				Integer mailServerId = (Integer)request.getSession().getAttribute("fenmeto.journal.server.id");
				   
				if (!isEmpty(mailServerId)) {	
					mserver = mailServerService.load(session, mailServerId, MailServer.class);
					if (mserver!=null) {
						server = ldapServerService.loadForMailServer(session, mserver);
					}
				}
			}
			
			if (server==null) {
				
				// A new server is tied to the session mail server, which may be null here; a mail
				// server chosen in the form replaces it below.
				server = new LdapServer();
				server.setMailServer(mserver);
				
			}
			// Authenticator, mail server and protocol are replaced only when the form names one;
			// an empty choice leaves the stored reference as it was.
			if (!isEmpty(lForm.getDomainAuthenticatorId())) {
				
				authenticator = authenticatorService.load(session, lForm.getDomainAuthenticatorId());
				
				server.setDomainAuthenticator(authenticator);
			}
			if (!isEmpty(lForm.getMailServerId())) {
				
				mserver = mailServerService.load(session, Integer.parseInt(lForm.getMailServerId()));
				
				server.setMailServer(mserver);
			}

			// These plain fields are copied unconditionally, so empty form values overwrite stored
			// ones.
			server.setActive(lForm.isEnabled());
			server.setHost(lForm.getHost());
			server.setName(lForm.getName());
			server.setPort(lForm.getPort());
			if (!isEmpty(lForm.getProtocol())) {
				LdapProtocol protocol = ldapServerService.loadProtocol(session, lForm.getProtocol());
				
				server.setProtocol(protocol);
			}
			// The id returned by the save is written back, so a new server has its key before
			// mailboxes are pointed at it.
			server.setId(DBService.save(session, server));

			// Only mailboxes in the chosen authenticator's domain are reassigned; with no
			// authenticator chosen on this request, no mailbox changes.
			if (authenticator!=null) {
				List<Mailbox> disconnected = mailboxService.listDisconnectedMailboxesByDomain(session, authenticator.getDomain());
				if (!isEmpty(disconnected)) {
					for (Mailbox mailbox : disconnected) {
						mailbox.setLdapServer(server);
					}
				}
			}		
		}
		
		return mapping.findForward("fenmeto.forward.success");
	}

}
