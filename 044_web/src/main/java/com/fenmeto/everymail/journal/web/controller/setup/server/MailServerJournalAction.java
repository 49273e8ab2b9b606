/*
 * Prepares the journalling settings page. It lists every DomainAuthenticator and then picks a
 * server in one of three ways: the id left in the HTTP session by MailServerDetailSaveAction,
 * otherwise the first stored server, otherwise a newly created placeholder record. The form is
 * filled from that server unless it carries validation errors. The server, its domains and the
 * enabled LDAP servers go into request attributes.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.MailServerJournalForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.LogService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Sets up the output needed to generate the journalling listing display page.
 */
public class MailServerJournalAction extends TransactionAction {

	/**
	 * This is a display step, but it extends TransactionAction because it may have to insert the
	 * placeholder server record.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ActionForward executeACID(Session session, Admin admin,
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// A form of any other type gets the success forward with no request attributes set.
		if (form instanceof MailServerJournalForm) {
			MailServerJournalForm jForm = (MailServerJournalForm)form;
			MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
			// The full authenticator list is exposed for the authenticator selection on the page.
			List<DomainObject> authenticators = 
				authenticatorService.list(session, DomainAuthenticator.class);
			request.setAttribute("fenmeto.authenticator.list", authenticators);
			MailServer server = null;
			// The attribute is Serializable so it can be passed straight to the load as an id. It
			// is null when no server was saved earlier in this HTTP session.
			Serializable id = (Serializable) request.getSession().getAttribute("fenmeto.journal.server.id");
			
			if (id == null) {
				List<MailServer> servers = mailServerService.listAll(session);
				if (isEmpty(servers) == false) {
					// With no id, the first server in listAll's order is used.
					server = servers.get(0);
				}
				else {
					// When no servers exist at all, a minimal record is saved so the page always
					// has a server to show. Its port is 80, its name is fixed, and its creation
					// date is now, and a warning is logged.
					server = new MailServer();
					server.setDateCreated(new Date());
					server.setName("Auto-Created Server Record");
					server.setPort(80);
					server.setId((Integer) DBService.save(session, server));
					LogService.writeWarning("Auto created server record [" + 
											server.getName() + "] because none were found");
				}
			}
			else {
				server = mailServerService.load(session, id, MailServer.class);
			}

			LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
			List<LdapServer> activeLdaps = ldapServerService.listEnabled(session, true);

			// The form is filled only when it has no validation errors. A redisplay after failed
			// validation therefore keeps what the admin typed instead of the stored values.
			if(jForm.hasValidationErrors() == false) {
				jForm.setId(server.getIdAsString());
				jForm.setJournalMailbox(server.getJournalMailbox());
				jForm.setEmailDomains(server.getEmailDomains());
				jForm.setJournalDelete(server.isJournalDelete());
				// The boolean is passed as the string "true" or "false", which
				// MailServerJournalSaveAction parses back.
				jForm.setInternalOnly(String.valueOf(server.isInternalOnly()));
				if (server.getJournalAuthenticator() != null) {
					jForm.setJournalAuthenticatorId(
							server.getJournalAuthenticator().getIdAsString());
				}
			}
			// The domain list is exposed even when the form was not refreshed from the server.
			request.setAttribute("fenmeto.server.domain.list", server.getDomains());
			request.setAttribute("fenmeto.ldap.server.list", activeLdaps);
			request.setAttribute("fenmeto.journal.server", server);
		}
		return mapping.findForward("fenmeto.forward.success");
	}
}
