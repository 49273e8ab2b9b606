/*
 * Prepares the domain listing page for one mail server. The optional "id" request parameter
 * selects the server, whose domains and the server itself are placed in request attributes. The
 * list of enabled LDAP servers is always added, so the page can render even when no server is
 * found.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Sets up the output needed to generate the domain listing display page.
 */
public class MailServerDomainAction extends AuthenticatedAction {

	/**
	 * Without an id, or when the load returns null, no server attributes are set. The page then
	 * receives only the LDAP list.
	 */
	@Override
	public ActionForward executeSecure(Session session, Admin admin,
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {
		String strId = request.getParameter("id");
		MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
		MailServer server = null;
		if (isEmpty(strId) == false) {
			// Integer.parseInt throws NumberFormatException for a non-numeric id, so only numeric
			// ids reach the load.
			server = journalServerService.load(session, Integer.parseInt(strId));
			if (server != null) {
				request.setAttribute("fenmeto.server.domain.list", server.getDomains());
				request.setAttribute("fenmeto.journal.server", server);
			}
		}
		
		LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
		// The true argument is passed to listEnabled, and the result is exposed under a name
		// separate from the server attributes.
		List<LdapServer> activeLdaps = ldapServerService.listEnabled(session, true);
		request.setAttribute("fenmeto.ldap.server.list", activeLdaps);
		// The same success forward is returned whether or not a server was found.
		return mapping.findForward("fenmeto.forward.success");
	}
}
