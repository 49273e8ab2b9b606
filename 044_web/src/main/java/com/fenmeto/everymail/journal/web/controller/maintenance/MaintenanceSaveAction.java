/*
 * Activates maintenance mode from a key submitted in the "key" request parameter. The key is
 * trimmed and upper-cased, then accepted if LicenceKeys recognises it as a maintenance key or a
 * system-maintenance key. An accepted key leads to the success view with the new status exposed;
 * an empty or unrecognised key goes to the fail view with no change.
 */
package com.fenmeto.everymail.journal.web.controller.maintenance;

import com.fenmeto.everymail.journal.config.LicenceKeys;
import com.fenmeto.everymail.journal.web.bean.status.MaintenanceModeStatus;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MaintenanceSaveAction extends AuthenticatedAction {

    public MaintenanceSaveAction() {
        super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        String key = request.getParameter("key");
        if (!isEmpty(key)) {
            // Normalising first makes the checks ignore surrounding blanks and letter case, so "
            // abc " is checked as "ABC".
            key = key.trim().toUpperCase();
            if (LicenceKeys.isMaintenanceKey(key) || LicenceKeys.isSystemMaintenanceKey(key)) {
                // The flag is true only for a system-maintenance key, so an ordinary maintenance
                // key activates with false.
                MaintenanceModeStatus.getInstance().activateMaintenanceMode(LicenceKeys.isSystemMaintenanceKey(key));
                request.setAttribute("fenmeto.maintenance.active", MaintenanceModeStatus.getInstance().isMaintenanceModeActive());
                request.setAttribute("fenmeto.maintenance.expires", MaintenanceModeStatus.getInstance().getExpiryDate());

                return mapping.findForward("fenmeto.forward.success");
            }
        }

        return mapping.findForward("fenmeto.forward.fail");
    }
}
