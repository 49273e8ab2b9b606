/*
 * Prepares the email notification settings form for display. It lists the domain authenticators
 * for the view, loads the stored notification, and fills the form from it together with two system
 * message flags held in the global settings. The form is filled only when a stored notification
 * exists and the form is an EmailNotificationForm without validation errors.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.EmailNotification;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.form.EmailNotificationForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.EmailNotificationService;
import com.fenmeto.everymail.journal.web.model.GlobalService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class EmailNotificationEditAction extends AuthenticatedAction{

	public EmailNotificationEditAction(){
		super();
	}
	
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws Throwable {
		EmailNotificationService service = ServiceLocator.locate(EmailNotificationService.class);
		AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
		// The authenticator list is set before any branch, so it is present on every request, even
		// when nothing is loaded into the form.
		List<DomainObject> authenticators = authenticatorService.list(session, DomainAuthenticator.class);
		request.setAttribute("fenmeto.authenticator.list", authenticators);
		EmailNotification emailNotification = service.loadEmailNotification(session);					

		if((emailNotification != null) && (form instanceof EmailNotificationForm)){			
			EmailNotificationForm enForm = (EmailNotificationForm)form;
			// Skipping the copy when validation failed keeps the values the user submitted on a
			// redisplayed form, instead of replacing them with stored ones.
			if(enForm.hasValidationErrors() == false){
				// BeanUtils copies matching properties from the stored notification (the second
				// argument, the source) into the form (the first argument, the destination).
				BeanUtils.copyProperties(enForm, emailNotification);
				GlobalService globalService = ServiceLocator.locate(GlobalService.class);
				// The two system message flags live in the global settings rather than in the
				// notification, so they are copied into the form separately.
				GlobalSettings gsettings = globalService.loadGlobalSettings(session);
				enForm.setSystemMessagesActive(gsettings.isEmailSystemMessages());
				enForm.setSystemMessagesAutoRead(gsettings.isMarkSystemMessageAsRead());
			}
		}				
        return mapping.findForward("fenmeto.forward.success");
    }
}
