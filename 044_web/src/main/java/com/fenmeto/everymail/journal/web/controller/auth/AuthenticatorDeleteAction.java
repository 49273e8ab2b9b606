/*
 * Deletes a domain authenticator by id inside a transactional action, then forwards to the success
 * mapping. Deletion is refused while the authenticator still has LDAP servers or journal servers
 * attached.
 */
package com.fenmeto.everymail.journal.web.controller.auth;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AuthenticatorDeleteAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("id");
		if (!isEmpty(id)) {
			AuthenticatorService as = ServiceLocator.locate(AuthenticatorService.class);
			DomainAuthenticator dAuth = as.load(sess, id);
			// Both collections must be empty to delete. If either holds an entry, an
			// ExchangeSyncException is thrown and the forward is never reached. An id that matches
			// nothing loads null and falls through to success without a word.
			if (dAuth != null && isEmpty(dAuth.getLdapServers()) && isEmpty(dAuth.getJournalServers())) {
				sess.delete(dAuth);
			} else if (dAuth != null){
				throw new ExchangeSyncException("Cannot delete " + DomainAuthenticator.class.getSimpleName() + " with connected resources");
			}
		}
		// A missing or empty id also reaches this forward, with nothing deleted.
		return mapping.findForward("fenmeto.forward.success");
	}
}
