/*
 * Prepares the system protocol edit page by listing three kinds of protocol records and forwarding
 * to the success view. Store, transfer and LDAP protocols are each fetched through their own
 * service with the current Hibernate session and placed in request attributes.
 * SystemEditSaveAction updates the same three protocol types from the ids and adapters submitted
 * in the request.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.domain.TransferProtocol;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SystemEditAction extends AuthenticatedAction{

	public SystemEditAction(){
		super();
	}
	
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws Throwable {
		MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
		ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
		LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
		// Each list call is given the entity class to fetch. Store protocols come from the mail
		// server service, transfer protocols from the archive server service, and LDAP protocols
		// from the LDAP server service.
		List<DomainObject> storeprotocols = journalServerService.list(session, StoreProtocol.class);						
		List<DomainObject> transferprotocols = archiveServerService.list(session, TransferProtocol.class);						
		List<DomainObject> ldapprotocols = ldapServerService.list(session, LdapProtocol.class);
		// All three lists are set unconditionally on each request under fixed attribute names,
		// which the view must use to find them.
		request.setAttribute("fenmeto.store.protocol.list", storeprotocols);
		request.setAttribute("fenmeto.transfer.protocol.list", transferprotocols);
		request.setAttribute("fenmeto.ldap.protocol.list", ldapprotocols);		
        return mapping.findForward("fenmeto.forward.success");
    }
}
