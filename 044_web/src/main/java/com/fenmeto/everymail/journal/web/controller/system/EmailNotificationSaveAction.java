/*
 * Saves the email notification settings form inside a TransactionAction transaction. The form's
 * properties are copied onto the stored notification, or onto a new one when none exists. The two
 * system message flags are written to the global settings, and the notification is saved through
 * DBService. The authenticator list is also placed on the request for the view. A form of any
 * other type is ignored, and the action simply forwards.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.EmailNotification;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.form.EmailNotificationForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.DBService;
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

public class EmailNotificationSaveAction extends TransactionAction {

	public EmailNotificationSaveAction(){
		super();
	}
	
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		if(form instanceof EmailNotificationForm){
			EmailNotificationForm enForm = (EmailNotificationForm)form;	
			EmailNotificationService service = ServiceLocator.locate(EmailNotificationService.class);
			AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
			List<DomainObject> authenticators = authenticatorService.list(session, DomainAuthenticator.class);
			request.setAttribute("fenmeto.authenticator.list", authenticators);
			EmailNotification emailNotification = service.loadEmailNotification(session);
			// A missing stored notification means the settings were never saved, so a new object
			// is created to receive the form values.
			if(emailNotification == null){
				emailNotification = new EmailNotification();
			}
			// The argument order is the reverse of the edit action: the notification is the
			// destination and the form is the source.
			BeanUtils.copyProperties(emailNotification, enForm);
			GlobalService globalService = ServiceLocator.locate(GlobalService.class);
			GlobalSettings gsettings = globalService.loadGlobalSettings(session);
			// The flags are set on the loaded global settings object, not on the notification that
			// is passed to save.
			gsettings.setEmailSystemMessages(enForm.isSystemMessagesActive());
			gsettings.setMarkSystemMessageAsRead(enForm.isSystemMessagesAutoRead());
			DBService.save(session, emailNotification);
			// The form is reset only after the save call returns, which clears it for the next
			// request.
			form.reset(mapping, request);
		}
		return mapping.findForward("fenmeto.forward.success");
	}

}
