/*
 * Prepares the mail server edit page for the server named by the "id" request parameter. It
 * publishes the domain authenticator list as a request attribute. When the server exists and the
 * form has no validation errors, it copies the server's fields into the MailServerForm and stores
 * the server's type and that type's mail store flavor in the HTTP session for later requests. The
 * success forward is returned in every case, including a missing id or an unknown server.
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

public class MailServerDetailEditAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		 
		MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
		AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
		List<DomainObject> authenticators = authenticatorService.list(session, DomainAuthenticator.class);
		
		request.setAttribute("fenmeto.authenticator.list", authenticators);

		// No other forward is ever chosen here, so an unknown id still reaches the edit page.
		ActionForward forward = mapping.findForward("fenmeto.forward.success");	
		
		String strId = request.getParameter("id");
		
		MailServer server = null;
		

		if (!isEmpty(strId)) {
			// A non-numeric id makes Integer.valueOf throw NumberFormatException.
			Integer id = Integer.valueOf(strId);
			server = journalServerService.load(session, id, MailServer.class);
		
			if (server!=null) {
				if (form instanceof MailServerForm) {
					MailServerForm jForm = (MailServerForm) form;
					// With validation errors the posted values stay in the form, so the admin can
					// correct them.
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
							// With no backup authenticator, the form's backup authenticator id is
							// left as it was.
							if (server.getBackupAuthenticator()!=null) {
								jForm.setBackupAuthenticatorId(server.getBackupAuthenticator().getIdAsString());
							}

							// The type id is not written to the form here; the type is kept in the
							// HTTP session together with its flavor.
							MailServerType type = server.getMailServerType();
							IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
							
							request.getSession().setAttribute("fenmeto.journal.server.flavor", flavour);
							request.getSession().setAttribute("fenmeto.journal.server.type", type);

						}
						else {
							jForm.setActive(true);
							MailServerType type = (MailServerType) request.getSession().getAttribute("fenmeto.journal.server.type");	
							
							if (type!=null) {
								IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
								
								if (flavour!=null) {
									jForm.setPath(flavour.getDefaultHttpRootPath());
									jForm.setFormBasedAuthUri(flavour.getDefaultHttpAuthenticationPath());
									request.getSession().setAttribute("fenmeto.journal.server.flavor", flavour);
								}
								request.getSession().setAttribute("fenmeto.journal.server.type", type);
							}
						}
					}
				}			
			}
		}
		
		// This forward is returned even when nothing was loaded, so the page then renders with
		// only the authenticator list set.
		return forward;
	}

}
