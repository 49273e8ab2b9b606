/*
 * Writes the journaling settings posted in a JournalingForm back onto the mail servers. Index i of
 * the parallel arrays describes one server: serverIds[i] picks the server, the authenticator and
 * mailbox ids pick related objects, and the boolean arrays set its flags. Changes are made on the
 * loaded objects inside the transaction, and no explicit save call appears here.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.form.JournalingForm;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class JournalingSaveAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	    // A form of another type, or one with no server ids, returns success without changing
	    // anything.
	    if(form instanceof JournalingForm) {
	        JournalingForm journalingForm = (JournalingForm)form;
            String[] serverIds = journalingForm.getServerIds();
            String[] journalAuthenticatorIds = journalingForm.getJournalAuthenticatorIds();
            String[] journalMailboxes = journalingForm.getJournal();
            boolean[] actives = journalingForm.getActives();
            boolean[] envelopes = journalingForm.getEnvelopes();
            boolean[] purges = journalingForm.getPurges();
            boolean[] internalOnlys = journalingForm.getInternalOnlys();
  	        if(!isEmpty(serverIds)){
	            MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
	            MailServer server = null;
	            Mailbox mailbox = null;
	            DomainAuthenticator authenticator = null;
	            for(int i = 0; i < serverIds.length; i++) {
	            	authenticator = null;
	            	mailbox = null;
	            	// Every other array must have at least serverIds.length entries, or the loop
	            	// throws ArrayIndexOutOfBoundsException. A non-numeric id makes parseInt throw
	            	// and aborts the request.
	            	server = mailServerService.load(session, Integer.valueOf(Integer.parseInt(serverIds[i])));
	            	// An empty authenticator id clears the server's authenticator instead of
	            	// keeping the old one.
	            	if(!isEmpty(journalAuthenticatorIds[i])) {
	            		authenticator = mailServerService.load(session, Integer.valueOf(Integer.parseInt(journalAuthenticatorIds[i])), DomainAuthenticator.class);
	            		server.setJournalAuthenticator(authenticator);
	            	}
	            	else {
	            		server.setJournalAuthenticator(null);
	            	}
	            	// The active flag is taken from the form only when a mailbox is chosen.
	            	// Without a mailbox, the journal, its address and the active flag are all
	            	// cleared, so a server is never left active without a journal mailbox.
	            	if(!isEmpty(journalMailboxes[i])) {
	            		mailbox = mailServerService.load(session, Integer.valueOf(Integer.parseInt(journalMailboxes[i])), Mailbox.class); 
		        		server.setJournal(mailbox);
		        		// The mailbox's email address is copied onto the server along with the
		        		// object reference.
		        		server.setJournalMailbox(mailbox.getEmailAddress());
	                	server.setJournalActive(actives[i]);
	            	}
	            	else {	            		
	            		server.setJournal(null);
	            		server.setJournalMailbox(null);
	                	server.setJournalActive(false);
	            	}
	            	// These three flags apply to every listed server, whatever the mailbox choice.
	            	server.setEnvelopeJournalingEnabled(envelopes[i]);
	            	server.setJournalDelete(purges[i]);
	            	server.setInternalOnly(internalOnlys[i]);
	            }
            }
        }
        return mapping.findForward("fenmeto.forward.success");
	}
}
