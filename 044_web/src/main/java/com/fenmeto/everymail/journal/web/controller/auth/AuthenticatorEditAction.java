/*
 * Prepares the authenticator edit page. The full list of authenticators is always placed in the
 * request. When the id names an existing authenticator and the form is an AuthenticatorForm, its
 * domain, username and password are copied into the form for display.
 */
package com.fenmeto.everymail.journal.web.controller.auth;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.form.AuthenticatorForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AuthenticatorEditAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Throwable {
		String id = request.getParameter("id");
		AuthenticatorService as = ServiceLocator.locate(AuthenticatorService.class);
		// The list is set before the id check so the page has it even when no authenticator is
		// being edited.
		List<DomainObject> auths = as.list(sess, DomainAuthenticator.class);
		request.setAttribute("fenmeto.authenticator.list", auths);
		if (!isEmpty(id) && form instanceof AuthenticatorForm) {
			DomainAuthenticator dAuth = as.load(sess, id);
			if (dAuth != null) {
				AuthenticatorForm aForm = (AuthenticatorForm) form;
				// If the form already carries validation errors, the submitted values are kept
				// rather than overwritten from the database, so the user sees what they entered.
				if (!aForm.hasValidationErrors()) {
					// The id is taken from the request, not from the loaded object, so the form
					// keeps the exact string that was used to load the authenticator.
					aForm.setId(id);
					aForm.setDomain(dAuth.getDomain());
					aForm.setUsername(dAuth.getUsername());
					aForm.setPassword(dAuth.getPassword());
				}
			}
		}
		return mapping.findForward("fenmeto.forward.success");
	}
}
