/*
 * Shows the current maintenance state by reading the active flag and the expiry date from the
 * MaintenanceModeStatus singleton into request attributes for the success view. Nothing is
 * changed. The save action sets the same two attributes after activation, so both views can render
 * them alike.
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

public class MaintenanceHomeAction extends AuthenticatedAction {

    public MaintenanceHomeAction() {
        super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        // The two values come from separate calls on the singleton rather than from one snapshot.
        request.setAttribute("fenmeto.maintenance.active", MaintenanceModeStatus.getInstance().isMaintenanceModeActive());
        request.setAttribute("fenmeto.maintenance.expires", MaintenanceModeStatus.getInstance().getExpiryDate());

        return mapping.findForward("fenmeto.forward.success");
    }

}
