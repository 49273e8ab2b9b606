/*
 * Replaces a mail server's stored domains with the ones described in the current request, all
 * within one transaction. The server comes from the "id" request parameter. Every existing
 * EmailDomain row is deleted first, then the service builds a new list from the request, and each
 * new domain is saved before the list is set on the server and the server is saved.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Replaces the domain listing in a journal server with the submitted listing.
 */
public class MailServerDomainSaveAction extends TransactionAction {
	/**
	 * Runs in the TransactionAction transaction. An exception thrown part-way through is handled
	 * by that base class, which decides whether the deletes are kept.
	 */
	@Override
	public ActionForward executeACID(Session session, Admin admin,
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String strId = request.getParameter("id");
		MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
		MailServer server = null;
		// A missing id skips all changes and sets no server attribute.
		if (isEmpty(strId) == false) {
			server = journalServerService.load(session, Integer.parseInt(strId));
			if (server != null) {
				// Old rows are deleted before the new list is parsed. Domains that appear again in
				// the request are therefore stored as new rows rather than updated ones.
				List<EmailDomain> domains = server.getDomains();
				if(isEmpty(domains) == false) {
					for (EmailDomain domain : domains) {
						session.delete(domain);
					}
				}
				// The parse receives the server and the session, so the new domains can be linked
				// to this server. A null or empty result means the server ends with no domains.
				domains = journalServerService.parseServerDomainRequest(session, server, request);
				if (isEmpty(domains) == false) {
					for (EmailDomain domain : domains) {
						DBService.save(session, domain);
					}
				}
				// This replaces the server's list, which until now still referred to the deleted
				// entities.
				server.setDomains(domains);
				DBService.save(session, server);
			}
			// When the load returns null, the attribute is still set, with a null value.
			request.setAttribute("fenmeto.journal.server", server);
		}
		return mapping.findForward("fenmeto.forward.success");
	}
}
