/*
 * Processes again a hot fix that HotfixService already knows, picked by the id parameter. The
 * stored file of that hot fix is moved into the update folder under the hot fix's name. The
 * updates are then processed with the current version, and the outcome comes back as ACK or an
 * error text. Each way the lookup or the move can fail gives its own message instead of an
 * exception.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.HotFixResult;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.HotFix;
import com.fenmeto.everymail.journal.web.model.HotfixService;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * <p>Retries an already uploaded hot fix file</p>
 *
 */
public class HotFixRetryAjaxAction extends AuthenticatedAjaxAction {
    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.AjaxAction#handleAjax(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public String handleAjax(Session session,
                             Admin user,
                             ActionMapping mapping,
                             ActionForm form,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Throwable {
        String strHotFixId = request.getParameter("id");
        String strHotFixBackup = request.getParameter("backup");

        HotfixService service = ServiceLocator.locate(HotfixService.class);

        HotFix fix = service.load(strHotFixId, session);

        if (fix != null) {
            // Unlike the upload action, backup defaults to true here; only a non-empty value other
            // than true, in any case, turns it off.
            boolean backup = true;
            File file;

            if (!isEmpty(strHotFixBackup)) {
                backup = Boolean.parseBoolean(strHotFixBackup);
            }

            file = service.getHotFixFile(fix);

            if (file != null) {
                //
                // Move the hot fix file to the update directory so we can process it
                //
                File moved = new File(WebUtils.getUpdatePath(), fix.getName());

                // When the move fails, processing is skipped and a failure text is returned at
                // once.
                if (!file.renameTo(moved)) {
                    logger.warn("Failed to move hotfix file from " + file.getAbsolutePath() + " to [" + moved.getAbsolutePath() + "]");
                    return "Failed to locate or retry hotfix (file move failed)";
                }

                VersionService versionService = ServiceLocator.locate(VersionService.class);
                float currentVersion = versionService.getCurrentVersion(session);
                // The flags differ from the upload action: the second argument is fixed at false
                // and the third at true, and this action reads no force parameter.
                HotFixResult result = service.processUpdates(backup, false, true, currentVersion);

                if (result.isSuccess()) {
                    return "ACK";    
                }
                else if (result.getMessage() != null) {
                    return result.getMessage();
                }

                return "Some updates failed.  See logs.";
            }

            // Reached when the record loads but the service returns no file for it.
            return "Hotfix invalid, not found or user not logged in";
        }

        return "Failed to locate hotfix";
    }
}
