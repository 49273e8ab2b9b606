/*
 * Prepares the mail server detail page. It publishes the domain authenticator list and the mail
 * server type list as request attributes, then picks the server to show: the one named by the "id"
 * parameter, or, when there is no id and "new" is not true, the only server listed for a fixed
 * protocol. If that listing holds several servers, it forwards to the list view instead. The form
 * is then filled from the chosen server, or from the defaults of the mail store flavor for the
 * type kept in the HTTP session, and the flavor and type are stored in the HTTP session for later
 * requests.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.form.MailServerForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailServerDetailAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		 
		MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
		AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
		List<DomainObject> authenticators = authenticatorService.list(session, DomainAuthenticator.class);
		
		request.setAttribute("fenmeto.authenticator.list", authenticators);
		
		List<DomainObject> mailServerTypes = journalServerService.list(session, MailServerType.class);
		request.setAttribute("fenmeto.journal.server.type.list", mailServerTypes);

		// This is the default target; it is replaced only when the admin must choose among several
		// servers.
		ActionForward forward = mapping.findForward("fenmeto.forward.success");	
		
		String strId = request.getParameter("id");
		String strNew = request.getParameter("new");
		
		boolean bNew = false;
		
		MailServer server = null;
		
		// Only a value that Boolean.parseBoolean reads as true, such as "true" or "TRUE", marks a
		// new server; "yes" or "1" do not.
		if (!isEmpty(strNew)) {
			if (Boolean.parseBoolean(strNew)) {
				bNew = true;
			}
		}
		
		if (!isEmpty(strId)) {
			// A non-numeric id makes Integer.valueOf throw NumberFormatException.
			Integer id = Integer.valueOf(strId);
			server = journalServerService.load(session, id, MailServer.class);
		}
		else {			
			List<MailServer> servers = journalServerService.listByProtocol(session, "EXCHANGE");
			
			// With no id and no "new", one listed server is opened directly, while three servers
			// lead to the list forward with those three as an attribute. With new=true the form
			// gets the new-server defaults below.
			if (!isEmpty(servers) && !bNew) {
				if (servers.size()>1) {
					request.setAttribute("fenmeto.journal.server.list", servers);
					forward = mapping.findForward("fenmeto.forward.list");	
				}
				else {
					server = servers.get(0);
				}
			}
		}
		
		if (form instanceof MailServerForm) {
			MailServerType type = null;
			MailServerForm jForm = (MailServerForm) form;
			// With validation errors the posted values stay in the form, so the admin can correct
			// them.
			if (!jForm.hasValidationErrors()) {

				if (server!=null) {

					jForm.setActive(server.isActive());
					jForm.setId(server.getIdAsString());
					jForm.setHost(server.getHost());
					jForm.setName(server.getName());
					jForm.setPath(server.getExchangeMailboxPath());
					jForm.setPublicPath(server.getExchangePublicPath());
					jForm.setPort(server.getPort());
					jForm.setSecure(server.isSecure());
					jForm.setJournalDSN(server.isJournalNDR());
					jForm.setFormBasedAuth(server.isFormBasedAuth());
					jForm.setFormBasedAuthUri(server.getFormBasedAuthUri());
					if (server.getBackupAuthenticator()!=null) {
						jForm.setBackupAuthenticatorId(server.getBackupAuthenticator().getIdAsString());
					}
					if (server.getMailServerType()!=null) {
						jForm.setMailServerTypeId(server.getMailServerType().getIdAsString());
					}
					// The server's own type and its flavor go into the HTTP session, so that later
					// requests work with the same type.
					type = server.getMailServerType();
					IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
					
					request.getSession().setAttribute("fenmeto.journal.server.flavor", flavour);
					request.getSession().setAttribute("fenmeto.journal.server.type", type);

				}
				else {
					jForm.setActive(true);
					// For a server not yet stored, the type comes from the HTTP session, and its
					// flavor supplies the default path, authentication URI, form-auth flag, SSL
					// flag and port.
					type = (MailServerType) request.getSession().getAttribute("fenmeto.journal.server.type");	
					if (type!=null) {
						jForm.setMailServerTypeId(type.getIdAsString());
					    IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
					    
					    // Without a flavor only the type id is set, and any flavor stored in the
					    // session earlier stays as it was.
					    if (flavour!=null) {
					    	jForm.setPath(flavour.getDefaultHttpRootPath());
					    	jForm.setFormBasedAuthUri(flavour.getDefaultHttpAuthenticationPath());
					    	jForm.setFormBasedAuth(flavour.isFormBasedAuthDefault());
					    	jForm.setSecure(flavour.isSSLDefault());
					    	jForm.setPort(flavour.getDefaultPort());
					    	request.getSession().setAttribute("fenmeto.journal.server.flavor", flavour);
					    }
					    request.getSession().setAttribute("fenmeto.journal.server.type", type);
					}
				}
			}
		}
		return forward;
	}

}
