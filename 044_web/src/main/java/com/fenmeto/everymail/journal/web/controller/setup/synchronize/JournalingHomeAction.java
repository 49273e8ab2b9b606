/*
 * Prepares the journaling setup page. It loads every mail server, every DomainAuthenticator, and
 * the LDAP servers that listEnabled returns for true, then puts the three lists in request
 * attributes. When the form is a JournalingForm and at least one server exists, each server's
 * journaling settings are copied into parallel arrays on the form, one slot per server in list
 * order. JournalingSaveAction reads the same arrays back by index, so the order of this copy
 * decides which row updates which server.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.JournalingForm;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class JournalingHomeAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
		LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
		List<MailServer> mailservers = mailServerService.listAll(session);
		List<DomainObject> authenticators = mailServerService.list(session, DomainAuthenticator.class);
		List<LdapServer>activeLdaps = ldapServerService.listEnabled(session, true);
        request.setAttribute("fenmeto.authenticator.list", authenticators);
		request.setAttribute("fenmeto.journal.server.list", mailservers);
        request.setAttribute("fenmeto.ldap.server.list", activeLdaps);
		// Any other form type, or a null form, skips the prefill, but the lists are still set for
		// the view.
		if(form instanceof JournalingForm) {
		    JournalingForm journalingForm = (JournalingForm)form;
	        // With no servers, the form arrays are left as they were rather than set to empty
	        // arrays.
	        if(!isEmpty(mailservers)){
	            // All eight arrays take the size of the server list, so index i describes the same
	            // server in each. With servers 7 and 9, serverIds is {"7","9"} and actives[1]
	            // belongs to server 9.
	            String[] serverIds = new String[mailservers.size()]; 
	            String[] journalAuthenticatorIds = new String[mailservers.size()];  
	            String[] journalMailboxes = new String[mailservers.size()];
	            String[] emailDomains = new String[mailservers.size()];
	            boolean[] actives = new boolean[mailservers.size()];
	            boolean[] envelopes = new boolean[mailservers.size()];
	            boolean[] purges = new boolean[mailservers.size()];
	            boolean[] internalOnlys = new boolean[mailservers.size()];
	            int count = 0;
	            for(MailServer server: mailservers) {
	            	actives[count] = server.isJournalActive();
	            	serverIds[count] = server.getIdAsString();
	            	envelopes[count] = server.isEnvelopeJournalingEnabled();
	            	purges[count] = server.isJournalDelete();
	            	internalOnlys[count] = server.isInternalOnly();
	            	emailDomains[count] = server.getEmailDomains();
	            	// A server without a journal authenticator leaves a null entry at its index
	            	// instead of an id.
	            	if(server.getJournalAuthenticator() != null) {
	                	journalAuthenticatorIds[count] = server.getJournalAuthenticator().getIdAsString();
	            	}
	            	// Likewise, a server without a journal mailbox leaves a null entry in
	            	// journalMailboxes.
	            	if(server.getJournal() != null) {
	                	journalMailboxes[count] = server.getJournal().getIdAsString();
	            	}
	            	// count goes up once per server, so it always matches the server's position in
	            	// the list.
	            	++count;
	            }
	            journalingForm.setServerIds(serverIds);
	            journalingForm.setJournalAuthenticatorIds(journalAuthenticatorIds);
	            journalingForm.setJournal(journalMailboxes);
	            journalingForm.setEnvelopes(envelopes);
	            journalingForm.setPurges(purges);
	            journalingForm.setInternalOnlys(internalOnlys);
	            journalingForm.setActives(actives);
	            journalingForm.setEmailDomains(emailDomains);
		    }
        }
		return mapping.findForward("fenmeto.forward.success");
	}
}
