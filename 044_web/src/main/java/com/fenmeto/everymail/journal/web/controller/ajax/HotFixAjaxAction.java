/*
 * Moves every file waiting in the upload-update folder into the update folder, then has
 * HotfixService process the updates and reports the result. Optional backup and force parameters
 * steer the processing, and the current version from VersionService is passed along. When the
 * upload folder has no files, the reply is ACK and nothing is processed.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.HotFixResult;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.HotfixService;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * <p>Checks to see if there is a new hot fix and if there is, applies it.</p>
 *
 */
public class HotFixAjaxAction extends AuthenticatedAjaxAction {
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
        HotfixService service = ServiceLocator.locate(HotfixService.class);

        String strBackup = request.getParameter("backup");
        String strForce = request.getParameter("force");

        boolean backup = false;
        boolean force = false;

        // An absent or empty parameter leaves its flag false; otherwise only the text true, in any
        // case, sets it.
        if (!isEmpty(strBackup)) {
            backup = Boolean.parseBoolean(strBackup);
        }

        if (!isEmpty(strForce)) {
            force = Boolean.parseBoolean(strForce);
        }

        File upload = new File(WebUtils.getUploadUpdatePath());
        File update = new File(WebUtils.getUpdatePath()).getAbsoluteFile();
        // File.listFiles returns null when the upload path is not a directory or cannot be read,
        // and an empty array for an empty folder.
        File[] files = upload.listFiles();

        if (!EmptyUtil.isEmpty(files)) {
            File moved = null;

            for (int i = 0; i < files.length; i++) {
                // Each file keeps its own name inside the update folder, which is taken as an
                // absolute path.
                moved = new File(update, files[i].getName());

                // A failed rename is only logged; it stops neither the loop nor the processing
                // that follows.
                if (!files[i].renameTo(moved)) {
                    logger.warn("Failed to move update file from " + files[i].getAbsolutePath() + " to [" + moved.getAbsolutePath() + "]");
                } else {
                    logger.info("Moved update file from " + files[i].getAbsolutePath() + " to [" + moved.getAbsolutePath() + "]");
                }
            }

            VersionService versionService = ServiceLocator.locate(VersionService.class);
            float currentVersion = versionService.getCurrentVersion(session);
            // force is passed as both the second and the third argument, whereas the retry action
            // passes false and true in those places.
            HotFixResult result = service.processUpdates(backup, force, force, currentVersion);

            // The reply is chosen in order: ACK on success, else the result's own message if it
            // has one, else a generic failure text.
            if (result.isSuccess()) {
                return "ACK";    
            }
            else if (result.getMessage() != null) {
                return result.getMessage();
            }
            
            return "Some updates failed.  See logs.";
        }

        return "ACK";
    }
}
