/*
 * Sends a test notification email through EmailNotificationService on the request's Hibernate
 * session and answers ACK.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.EmailNotificationService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class EmailNotificationTestEmailAjaxAction extends AuthenticatedAjaxAction
{
	@Override
	public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
	{
		try
		{
			EmailNotificationService eService = ServiceLocator.locate(EmailNotificationService.class);
			eService.sendTestEmail(session);
			
			return "ACK";
		}
		catch(Exception e)
		{
			logger.error("Error sending test email",e);
			
			// Any Exception is logged, and its detailed message becomes the reply, so the caller
			// can show why sending failed instead of a bare NACK.
			return ErrorHandler.getDetailedErrorMessage(e);
		}
	}
}
