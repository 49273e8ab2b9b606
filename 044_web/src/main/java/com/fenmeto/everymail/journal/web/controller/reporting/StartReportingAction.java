/*
 * Starts the StatusReporter singleton with the current Hibernate session when it is not already
 * running, then forwards to the success view either way. Checking isRunning first keeps a repeated
 * request from calling start on a reporter that is already running.
 */
package com.fenmeto.everymail.journal.web.controller.reporting;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.reporting.StatusReporter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class StartReportingAction extends AuthenticatedAction {

    public StartReportingAction() {
        super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        if (!(StatusReporter.getInstance().isRunning())) {
            StatusReporter.getInstance().start(session);
        }

        return mapping.findForward("fenmeto.forward.success");
    }
}
