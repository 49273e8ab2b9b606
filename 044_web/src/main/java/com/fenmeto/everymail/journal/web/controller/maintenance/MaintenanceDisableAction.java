/*
 * Turns maintenance mode off through the shared MaintenanceModeStatus singleton and forwards to
 * the success view unconditionally, without reading the form or any request parameter.
 */
package com.fenmeto.everymail.journal.web.controller.maintenance;

import com.fenmeto.everymail.journal.web.bean.status.MaintenanceModeStatus;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MaintenanceDisableAction extends AuthenticatedAction {

    public MaintenanceDisableAction() {
    	super();
    }



    @Override
	public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        // No check is made here whether maintenance mode was active before it is deactivated.
        MaintenanceModeStatus.getInstance().deactivateMaintenanceMode();

        return mapping.findForward("fenmeto.forward.success");
    }

}
