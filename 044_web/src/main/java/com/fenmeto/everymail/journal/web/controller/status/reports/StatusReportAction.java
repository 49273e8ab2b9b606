/*
 * Loads the status report through ReportingService using the request's Hibernate session, stores
 * it on the request for the view, and forwards to success. No form data or parameters are read.
 */
package com.fenmeto.everymail.journal.web.controller.status.reports;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.StatusReport;
import com.fenmeto.everymail.journal.web.model.ReportingService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * StatusReportAction Used for building status reports
 * 
 * 
 */
public class StatusReportAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		ReportingService service = ServiceLocator.locate(ReportingService.class);

		// The report is built with the open session, so it reflects what that session can see when
		// the request runs.
		StatusReport report = service.loadStatusReport(session);

		request.setAttribute("fenmeto.status.report", report);

		return mapping.findForward("fenmeto.forward.success");

	}

}
