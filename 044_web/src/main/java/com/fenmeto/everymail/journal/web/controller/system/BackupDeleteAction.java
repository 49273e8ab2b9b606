/*
 * Deletes one file from the backup folder, named by the file request parameter, then forwards to
 * success whether or not anything was deleted.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * Deletes a backup file
 * 
 * 
 */
public class BackupDeleteAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		String file = request.getParameter("file");

		if (!isEmpty(file)) {

			// only the name part is used so the file stays inside the backup folder
			File backup = new File(WebUtils.getBackupPath(), new File(file).getName());

			// A missing file is ignored. A failed delete is only logged with the name as sent, and
			// the page still forwards to success.
			if (backup.exists()) {

				if (!backup.delete()) {

					logger.warn("Failed to delete backup file [" + file + "]");
					
				}

			}

		}

		return mapping.findForward("fenmeto.forward.success");

	}

}
