/*
 * Builds the failed-message report from two lookups: a page of failed messages from MessageService
 * and the total failed count from ReportingService. Both go on the request, and the action then
 * forwards to success.
 */
package com.fenmeto.everymail.journal.web.controller.status.reports;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.controller.mailbox.messages.ListFailedMessagesAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.MessageService;
import com.fenmeto.everymail.journal.web.model.ReportingService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class FailureReportAction extends AuthenticatedAction {

	/**
	 * Hands the view the newest page of failed messages and the number of failed messages.
	 */
	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		MessageService service = ServiceLocator.locate(MessageService.class);
		// The page size comes from ListFailedMessagesAction and the page argument is 1, so the
		// report and that action's first page use the same size.
		request.setAttribute("fenmeto.message.list", service.listFailedMessages(session, ListFailedMessagesAction.MAX_MESSAGE_RESULTS, 1));
		// The size attribute is computed separately from the list, so it does not depend on the
		// page size passed above.
		request.setAttribute("fenmeto.message.list.size", ServiceLocator.locate(ReportingService.class).calcNumMessagesFailed(session));
		return mapping.findForward("fenmeto.forward.success");
	}

}
