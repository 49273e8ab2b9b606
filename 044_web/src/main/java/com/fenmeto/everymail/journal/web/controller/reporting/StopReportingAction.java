/*
 * Stops the StatusReporter singleton when it reports itself running and forwards to the success
 * view in every case, so a stop request on an idle reporter changes nothing but still succeeds.
 * Unlike the backup restart, nothing here waits for the reporter to finish stopping.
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

public class StopReportingAction extends AuthenticatedAction {

    public StopReportingAction() {
        super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        if (StatusReporter.getInstance().isRunning()) {
            StatusReporter.getInstance().stop();
        }
        return mapping.findForward("fenmeto.forward.success");
    }
}
