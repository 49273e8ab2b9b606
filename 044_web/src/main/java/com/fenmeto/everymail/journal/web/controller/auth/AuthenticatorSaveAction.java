/*
 * Creates or updates a domain authenticator from an AuthenticatorForm inside a transactional
 * action. An empty form id creates a new object; otherwise the stored object is loaded. Its
 * domain, username and password are then overwritten from the form, and it is saved through
 * DBService.
 */
package com.fenmeto.everymail.journal.web.controller.auth;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.form.AuthenticatorForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.DBService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AuthenticatorSaveAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (form instanceof AuthenticatorForm) {
			AuthenticatorForm aForm = (AuthenticatorForm) form;
			AuthenticatorService as = ServiceLocator.locate(AuthenticatorService.class);
			DomainAuthenticator dAuth = null;
			if (isEmpty(aForm.getId())) {
				dAuth = new DomainAuthenticator();
			} else {
				dAuth = as.load(sess, aForm.getId());
			}
			// A non-empty id that matches nothing loads null. The save is then skipped with only a
			// logged warning, and the user is still forwarded to success.
			if (dAuth != null) {
				dAuth.setDomain(aForm.getDomain());
				dAuth.setUsername(aForm.getUsername());
				dAuth.setPassword(aForm.getPassword());
				DBService.save(sess, dAuth);
			} else {
				logger.warn("DomainAuthenticator object was unexpectedly null in " + getClass().getSimpleName());
			}
		}
		// A form of any other type also reaches success without saving anything.
		return mapping.findForward("fenmeto.forward.success");
	}
}
