/*
 * Loads all domain authenticators for the home page and places them in the request. When there are
 * none but mail servers or LDAP servers exist, it also sets the request attribute fenmeto.warning
 * to the string true.
 */
package com.fenmeto.everymail.journal.web.controller.auth;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AuthenticatorHomeAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Throwable {
		AuthenticatorService as = ServiceLocator.locate(AuthenticatorService.class);
		List<DomainObject> auths = as.list(sess, DomainAuthenticator.class);
		request.setAttribute("fenmeto.authenticator.list", auths);
		// The server lists are queried only when no authenticator exists, which avoids both
		// lookups when authenticators are present.
		if (isEmpty(auths)) {
			LdapServerService lss = ServiceLocator.locate(LdapServerService.class);
			MailServerService mss = ServiceLocator.locate(MailServerService.class);
			// The || short-circuits: if any mail server exists, the LDAP servers are not listed at
			// all. With no servers of either kind, no warning is set.
			if (!isEmpty(mss.listAll(sess)) || !isEmpty(lss.listAll(sess))) {
				request.setAttribute("fenmeto.warning", "true");
			}
		}
		return mapping.findForward("fenmeto.forward.success");
	}
}
