/*
 * Fills the admin settings form with the configured service port before the form is shown;
 * otherwise it only forwards to success.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.AdminForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * Prepares the admin settings form
 * 
 * 
 */
public class AdminFormAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		if (form instanceof AdminForm) {

			AdminForm aForm = (AdminForm) form;

			// This is skipped when the form has validation errors, so values the user entered are
			// not replaced by the stored settings.
			if (!aForm.hasValidationErrors()) {

				ServiceSettings settings = ApplicationProperties.getInstance().getSettings();

				// Both fields start from the same stored port, and of the two, AdminSaveAction
				// reads back only tomcatPort.
				aForm.setTomcatPort(settings.getServicePort());
				aForm.setCurrentPort(settings.getServicePort());

			}

		}

		return mapping.findForward("fenmeto.forward.success");

	}

}
