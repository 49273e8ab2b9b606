/*
 * Prepares the LDAP server edit page. It puts the protocol list, the domain authenticator list and
 * a mail server list into request attributes, and fills the LdapServerForm from a stored LDAP
 * server when one can be found. The server is looked up by the "id" request parameter, then by the
 * form's id, then through the mail server id kept in the HTTP session. When the server was reached
 * through that session mail server, only that mail server is offered in the list; otherwise all
 * mail servers are.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.LdapServerForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LdapServerAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		String strId = request.getParameter("id");
		
		LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
		MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
		AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
		
		// These two lists are set on every request, even when the form is not an LdapServerForm.
		List<DomainObject> protocols = ldapServerService.list(session, LdapProtocol.class);
		List<DomainObject> authenticators = authenticatorService.list(session, DomainAuthenticator.class);
		List<MailServer> mailServers = null;
		
		request.setAttribute("fenmeto.protocol.list", protocols);
		
		request.setAttribute("fenmeto.authenticator.list", authenticators);
		
		if (form instanceof LdapServerForm) {
			LdapServerForm lForm = (LdapServerForm) form;
			LdapServer server = null;
			MailServer mserver = null;
			// The request parameter wins over the form's own id, so a link with id=5 loads server
			// 5 even while the form still holds another id.
			if (isEmpty(strId)) {
				strId = lForm.getId();
			}
			if (!isEmpty(strId)) {
				// A non-numeric id makes Integer.parseInt throw NumberFormatException.
				server = ldapServerService.load(session, Integer.parseInt(strId), LdapServer.class);
			}
			else {
				// With no explicit id, fall back to the mail server chosen earlier in this HTTP
				// session and look up the LDAP server bound to it.
				Integer mailServerId = (Integer)request.getSession().getAttribute("fenmeto.journal.server.id");
				   
				if (!isEmpty(mailServerId)) {	
					mserver = mailServerService.load(session, mailServerId, MailServer.class);
					if (mserver!=null) {
						server = ldapServerService.loadForMailServer(session, mserver);
					}
				}
			}
			
			// With validation errors the posted values stay in the form, so the admin sees what
			// they entered instead of the stored values.
			if (server!=null && !lForm.hasValidationErrors()) {
				lForm.setId(server.getIdAsString());
				if (server.getDomainAuthenticator()!=null) {
					lForm.setDomainAuthenticatorId(server.getDomainAuthenticator().getIdAsString());
				}
				if (server.getMailServer()!=null) {
					lForm.setMailServerId(server.getMailServer().getIdAsString());
				}
				lForm.setEnabled(server.isActive());
				lForm.setHost(server.getHost());
				lForm.setName(server.getName());
				lForm.setPort(server.getPort());
				lForm.setEnabled(server.isActive());			
			}
			else {
				// A new server, or a form with errors, starts out enabled.
				lForm.setEnabled(true);
			}
			
			// mserver is only set on the session fallback path, so only then is the list narrowed
			// to that one mail server.
			if (mserver!=null) {
				mailServers = new LinkedList<MailServer>();
				mailServers.add(mserver);
			}
			else {
				mailServers = mailServerService.listAll(session);
			}
			request.setAttribute("fenmeto.journal.server.list", mailServers);
		}
		
		return mapping.findForward("fenmeto.forward.success");
	}

}
